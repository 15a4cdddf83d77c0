/*
 * Holds shared state and signals for a game mode screen on top of the DB, game, settings and
 * purchase-dialog models. onInit subscribes to word-edit and purchase-dialog close events on the
 * view model's scope and turns them into updateWordSignal and closeSignal. Choosing purchase at
 * the end of a game raises showPurchaseDialog and sets a flag, so that the dialog's later close
 * also emits closeSignal(true). Most other members read straight through to the game model or the
 * settings.
 */
package com.syladex.fc.game.simple_mode

import W4.K_2
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.dialogfragments.models.PurchaseDialogModel
import com.syladex.fc.editing_dialog.models.DBModel
import com.syladex.fc.editing_dialog.models.GameModel
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.SignalProperty
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.settings.SpacedRepetitionSettings
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IGameOption
import z2.g_2

open class BaseModeViewModel(
    dbModel: DBModel,
    gameModel: GameModel,
    gameSettings: GameSettings,
    spacedRepetitionSettings: SpacedRepetitionSettings,
    purchaseDialogModel: PurchaseDialogModel,
    parentCoroutineScope: K_2
) : ViewModel(parentCoroutineScope) {

    /**
     * Set only by onPurchaseForEnfOfGameSelected and cleared by onStart and onReset; while it is
     * true, closing the purchase dialog also closes the game.
     */
    private var _finishAfterPurchaseDialogClosed: Boolean = false
    protected val _gameSettings: GameSettings = gameSettings
    protected val _spacedRepetitionSettings: SpacedRepetitionSettings = spacedRepetitionSettings
    protected val _dbModel: DBModel = dbModel
    protected val _gameModel: GameModel = gameModel
    protected val _purchasedDialogMode: PurchaseDialogModel = purchaseDialogModel

    val closeSignal = SignalProperty<Boolean>(_scope)
    val updateWordSignal = SignalProperty<Boolean>(_scope)
    val showPurchaseDialog = LiveProperty<Boolean>(_scope, false)

    open val currentGameType: GameType
        get() {
            return _gameModel.currentGameType
        }

    override fun onInit() {
        // Only a true value from wordEditClosed triggers updateWordSignal; false and null are
        // ignored.
        add(_dbModel.wordEditClosed.subscribe({ exit ->
            if (exit == true) {
                onWordEdited()
            }
        }, _scope))

        add(_purchasedDialogMode.closeSignal.subscribe({
            if (_finishAfterPurchaseDialogClosed) {
                closeSignal.signal(true)
            }
        }, _scope))
    }

    override fun onReset() {
        _finishAfterPurchaseDialogClosed = false
    }

    fun onStart() {
        _finishAfterPurchaseDialogClosed = false
    }

    fun onCreate() {
        init()
        // When no category is selected, the window reset is skipped.
        _gameModel.currentCategory?.resetCurrentWindow()
    }

    fun onDestroy() {
        reset()
    }

    fun onPurchaseForEnfOfGameSelected() {
        _finishAfterPurchaseDialogClosed = true
        showPurchaseDialog.value = true
    }

    fun setRecord(record: IRecord) {
        _gameModel.currentRecord.value = record
    }

    private fun onWordEdited() {
        updateWordSignal.signal(true)
    }

    val gameOption: IGameOption
        get() = _gameModel.gameOption

    /**
     * Throws NullPointerException when the game model has no current category, unlike onCreate,
     * which skips that case.
     */
    val currentCategory: IBase
        get() = _gameModel.currentCategory!!

    val currentLanguagePair: g_2
        get() = _gameModel.currentLanguagePair

    val gameSettings: GameSettings
        get() = _gameSettings

    val spacedRepetitionSettings: SpacedRepetitionSettings
        get() = _spacedRepetitionSettings

    /**
     * False while the game model is in intermediate repetition, true otherwise.
     */
    val affectOnLearningProcess: Boolean
        get() = !_gameModel.intermediateRepetition

}
