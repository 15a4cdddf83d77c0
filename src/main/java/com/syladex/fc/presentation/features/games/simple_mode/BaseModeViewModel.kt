/*
 * Holds the state that the game screens share: settings, plus the current category, language pair,
 * game type and options, all read through the game model. onInit turns each true word-edit-closed
 * value into updateWordSignal. It forwards the purchase dialog's close to closeSignal only when
 * the private end-of-game flag is set. onCreate calls init() and then resets the current
 * category's window, and onDestroy calls reset().
 */
package com.syladex.fc.presentation.features.games.simple_mode

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.data.models.DBModel
import com.syladex.fc.data.models.GameModel
import com.syladex.fc.data.models.PurchaseDialogModel
import com.syladex.fc.infrastructure.configurations.settings.SpacedRepetitionSettings
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.statistic.sqlite.GameType
import kotlinx.coroutines.CoroutineScope

open class BaseModeViewModel(
    dbModel: DBModel,
    gameModel: GameModel,
    gameSettings: GameSettings,
    spacedRepetitionSettings: SpacedRepetitionSettings,
    purchaseDialogModel: PurchaseDialogModel,
    parentCoroutineScope: CoroutineScope) :ViewModel(parentCoroutineScope) {

    val _gameSettings = gameSettings
    val _spacedRepetitionSettings = spacedRepetitionSettings
    val _dbModel = dbModel
    val _gameModel = gameModel
    val _purchasedDialogMode = purchaseDialogModel

    val closeSignal = SignalProperty<Boolean>(scope)
    val updateWordSignal = SignalProperty<Boolean>(scope)
    val showPurchaseDialog = LiveProperty<Boolean>(scope, false)

    /**
     * Set only by onPurchaseForEnfOfGameSelected and cleared by onStart and onReset, so a purchase
     * dialog closed while the flag is false does not end the game.
     */
    private var finishAfterPurchaseDialogClosed = false

    val gameSettings: GameSettings
        get() = _gameSettings

    val spacedRepetitionSettings: SpacedRepetitionSettings
        get() = _spacedRepetitionSettings

    override fun onInit() {
        add(_dbModel.wordEditClosed.subscribe({ if (it == true) this.onWordEdited() }, scope))

        add(_purchasedDialogMode.closeSignal.subscribe({
            if(finishAfterPurchaseDialogClosed)
                closeSignal.signal(true)
        }, scope))
    }

    override fun onReset() {
        finishAfterPurchaseDialogClosed = false
    }

    private fun onWordEdited() {
        updateWordSignal.signal(true)
    }

    open fun getCurrentGameType(): GameType {
        return _gameModel.currentGameType
    }

    val currentLanguagePair
        get() = _gameModel.currentLanguagePair

    val currentCategory: IBase
        get() = _gameModel.currentCategory!!

    fun getGameOption() = _gameModel.gameOption

    val affectOnLearningProcess: Boolean
        get() = !_gameModel.intermediateRepetition

    fun setRecord(record: IRecord) {
        _gameModel.currentRecord.value = record
    }

    fun onCreate() {
        init()
        _gameModel.currentCategory?.apply { resetCurrentWindow() }
    }

    fun onDestroy() {
        reset()
    }

    fun onStart() {
        finishAfterPurchaseDialogClosed = false;
    }

    /**
     * The flag is set before the dialog is shown, so the dialog's later close signal is turned
     * into closeSignal.
     */
    fun onPurchaseForEnfOfGameSelected() {
        finishAfterPurchaseDialogClosed = true
        showPurchaseDialog.value = true
    }
}
