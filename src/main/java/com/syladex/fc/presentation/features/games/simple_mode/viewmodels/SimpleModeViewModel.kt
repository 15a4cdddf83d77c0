/*
 * Adds nothing to BaseModeViewModel. It passes the database, game, settings, spaced repetition,
 * purchase dialog models and parent coroutine scope through unchanged, and is open so that
 * specific game modes can subclass it.
 */
package com.syladex.fc.presentation.features.games.simple_mode.viewmodels

import com.syladex.fc.data.models.DBModel
import com.syladex.fc.data.models.GameModel
import com.syladex.fc.data.models.PurchaseDialogModel
import com.syladex.fc.infrastructure.configurations.settings.SpacedRepetitionSettings
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.presentation.features.games.simple_mode.BaseModeViewModel

import kotlinx.coroutines.CoroutineScope

open class SimpleModeViewModel(
    dbModel: DBModel,
    gameModel: GameModel,
    gameSettings: GameSettings,
    spacedRepetitionSettings: SpacedRepetitionSettings,
    purchaseDialogModel: PurchaseDialogModel,
    parentCoroutineScope: CoroutineScope
) : BaseModeViewModel(dbModel, gameModel, gameSettings, spacedRepetitionSettings, purchaseDialogModel, parentCoroutineScope)
