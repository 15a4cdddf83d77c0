/*
 * Gives the auto-play mode its own view-model type by passing every dependency unchanged to
 * BaseModeViewModel and adding no behaviour of its own.
 */
package com.syladex.fc.game.auto_play.viewmodels

import com.syladex.fc.dialogfragments.models.PurchaseDialogModel
import com.syladex.fc.editing_dialog.models.DBModel
import com.syladex.fc.editing_dialog.models.GameModel
import com.syladex.fc.game.simple_mode.BaseModeViewModel
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.settings.SpacedRepetitionSettings
import kotlinx.coroutines.CoroutineScope

/**
 * The six constructor arguments go to the base constructor in the same order, so all state and
 * logic live in BaseModeViewModel.
 */
class AutoPlayViewModel(dbModel: DBModel,
                        gameModel: GameModel,
                        gameSettings: GameSettings,
                        spacedRepetitionSettings: SpacedRepetitionSettings,
                        purchaseDialogModel: PurchaseDialogModel,
                        parentCoroutineScope: CoroutineScope) : BaseModeViewModel(
        dbModel, gameModel, gameSettings, spacedRepetitionSettings, purchaseDialogModel, parentCoroutineScope) {

}
