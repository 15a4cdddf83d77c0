package com.syladex.fc.game.repeat.viewmodels

import W4.K_2
import com.syladex.fc.dialogfragments.models.PurchaseDialogModel
import com.syladex.fc.editing_dialog.models.DBModel
import com.syladex.fc.editing_dialog.models.GameModel
import com.syladex.fc.game.simple_mode.viewmodels.SimpleModeViewModel
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.settings.SpacedRepetitionSettings

/**
 * ViewModel for Repeat mode
 */
class RepeatViewModel(
    dbModel: DBModel,
    gameModel: GameModel,
    gameSettings: GameSettings,
    spacedRepetitionSettings: SpacedRepetitionSettings,
    purchaseDialogModel: PurchaseDialogModel,
    parentCoroutineScope: K_2
) : SimpleModeViewModel(
    dbModel,
    gameModel,
    gameSettings,
    spacedRepetitionSettings,
    purchaseDialogModel,
    parentCoroutineScope
)
