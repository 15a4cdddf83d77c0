/*
 * Supplies the repeat-mode view model, which adds nothing of its own and runs on
 * SimpleModeViewModel.
 */
package com.syladex.fc.presentation.features.games.repeat.viewmodels

import com.syladex.fc.data.models.DBModel
import com.syladex.fc.data.models.GameModel
import com.syladex.fc.data.models.PurchaseDialogModel
import com.syladex.fc.infrastructure.configurations.settings.SpacedRepetitionSettings
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.presentation.features.games.simple_mode.viewmodels.SimpleModeViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Each dependency is forwarded unchanged by name to SimpleModeViewModel, so any behaviour change
 * for repeat mode belongs in the parent or in a new override here.
 */
class RepeatViewModel(
        dbModel: DBModel,
        gameModel: GameModel,
        gameSettings: GameSettings,
        spacedRepetitionSettings: SpacedRepetitionSettings,
        purchaseDialogModel: PurchaseDialogModel,
        parentCoroutineScope: CoroutineScope
) : SimpleModeViewModel(
        dbModel = dbModel,
        gameModel = gameModel,
        gameSettings = gameSettings,
        spacedRepetitionSettings = spacedRepetitionSettings,
        purchaseDialogModel = purchaseDialogModel,
        parentCoroutineScope = parentCoroutineScope
)
