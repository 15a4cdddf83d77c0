/*
 * Provides the view model for the auto-play game mode by passing its database, game, settings,
 * purchase-dialog models and parent coroutine scope to BaseModeViewModel.
 */
package com.syladex.fc.presentation.features.games.auto_play.viewmodels

import com.syladex.fc.data.models.DBModel
import com.syladex.fc.data.models.GameModel
import com.syladex.fc.data.models.PurchaseDialogModel
import com.syladex.fc.infrastructure.configurations.settings.SpacedRepetitionSettings
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.presentation.features.games.simple_mode.BaseModeViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Adds no members of its own, so all behaviour comes from BaseModeViewModel.
 */
class AutoPlayViewModel(
    dbModel: DBModel,
    gameModel: GameModel,
    gameSettings: GameSettings,
    spacedRepetitionSettings: SpacedRepetitionSettings,
    purchaseDialogModel: PurchaseDialogModel,
    parentCoroutineScope: CoroutineScope
): BaseModeViewModel(
    dbModel, gameModel, gameSettings,
    spacedRepetitionSettings, purchaseDialogModel,
    parentCoroutineScope
)
