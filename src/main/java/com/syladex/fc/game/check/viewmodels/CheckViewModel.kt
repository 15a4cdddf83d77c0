/*
 * Check-mode view model that adds nothing of its own: every constructor argument is passed
 * straight to BaseModeViewModel, so all state, coroutine work and behaviour come from that base
 * class.
 */
package com.syladex.fc.game.check.viewmodels

import W4.K_2
import com.syladex.fc.dialogfragments.models.PurchaseDialogModel
import com.syladex.fc.editing_dialog.models.DBModel
import com.syladex.fc.editing_dialog.models.GameModel
import com.syladex.fc.game.simple_mode.BaseModeViewModel
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.settings.SpacedRepetitionSettings

internal class CheckViewModel(
    dbModel: DBModel,
    gameModel: GameModel,
    gameSettings: GameSettings,
    spacedRepetitionSettings: SpacedRepetitionSettings,
    purchaseDialogModel: PurchaseDialogModel,
    parentCoroutineScope: K_2
) : BaseModeViewModel(dbModel, gameModel, gameSettings, spacedRepetitionSettings, purchaseDialogModel, parentCoroutineScope)
