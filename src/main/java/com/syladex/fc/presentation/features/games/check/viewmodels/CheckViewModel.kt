/*
 * A check-mode view model that adds no behaviour of its own. Its constructor passes the database,
 * game, settings, purchase-dialog and coroutine-scope dependencies on to BaseModeViewModel.
 */
package com.syladex.fc.presentation.features.games.check.viewmodels

import com.syladex.fc.data.models.DBModel
import com.syladex.fc.data.models.GameModel
import com.syladex.fc.data.models.PurchaseDialogModel
import com.syladex.fc.infrastructure.configurations.settings.SpacedRepetitionSettings
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.presentation.features.games.simple_mode.BaseModeViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Arguments are forwarded unchanged and in declaration order, so this order must match the
 * BaseModeViewModel constructor.
 */
class CheckViewModel(
    dbModel: DBModel,

    gameModel: GameModel,
    gameSettings: GameSettings,
    spacedRepetitionSettings: SpacedRepetitionSettings,

    purchaseDialogModel: PurchaseDialogModel,
    parentCoroutineScope: CoroutineScope,
) : BaseModeViewModel(
    dbModel,
    gameModel,
    gameSettings,
    spacedRepetitionSettings,
    purchaseDialogModel,
    parentCoroutineScope
)
