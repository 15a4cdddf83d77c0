/*
 * Passes all six constructor arguments unchanged to BaseModeViewModel and adds no members of its
 * own.
 */
package com.syladex.fc.game.simple_mode.viewmodels

import com.syladex.fc.dialogfragments.models.PurchaseDialogModel
import com.syladex.fc.editing_dialog.models.DBModel
import com.syladex.fc.editing_dialog.models.GameModel
import com.syladex.fc.game.simple_mode.BaseModeViewModel
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.settings.SpacedRepetitionSettings
import kotlinx.coroutines.CoroutineScope

/**
 * Open and bodyless, so its behavior is whatever BaseModeViewModel provides or a subclass
 * overrides.
 */
open class SimpleModeViewModel(
    dbModel: DBModel,
    gameModel: GameModel,
    gameSettings: GameSettings,
    spacedRepetitionSettings: SpacedRepetitionSettings,
    purchaseDialogModel: PurchaseDialogModel,
    parentCoroutineScope: CoroutineScope
) : BaseModeViewModel(
    dbModel,
    gameModel,
    gameSettings,
    spacedRepetitionSettings,
    purchaseDialogModel,
    parentCoroutineScope
)
