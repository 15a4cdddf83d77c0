/*
 * Drives a learning session over the current category's word window. changeGame walks
 * GameType.getNextGame from the active type to the first enabled game that has records in the
 * window. It reports the outcome through signals: setGameActive and setGameInActive,
 * askForLearningNewWordsSet when the window is exhausted, and closeSignal or allWordsLearnedSignal
 * when nothing can start. onInit subscribes to word-edit and purchase-dialog close events. onReset
 * and onStart clear the session flags.
 */
package com.syladex.fc.game.learn.viewmodels

import W4.ParentScope

import app.util2.Logger as Log
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.dialogfragments.models.PurchaseDialogModel
import com.syladex.fc.editing_dialog.models.DBModel
import com.syladex.fc.editing_dialog.models.GameModel
import com.syladex.fc.exception.FlashCardsException
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.SignalProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.settings.SpacedRepetitionSettings
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IGame
import com.syladex.fc.statistic.sqlite.IGameOption
import com.syladex.fc.statistic.sqlite.IStatistic
import com.syladex.fc.statistic.sqlite.IWordWindow

import z2.LanguagePair

class LearnViewModel(
    private val _dbModel: DBModel,
    private val _gameModel: GameModel,
    private val _gameSettings: GameSettings,
    private val _spacedRepetitionSettings: SpacedRepetitionSettings,
    private val _purchaseDialogModel: PurchaseDialogModel,
    parentCoroutineScope: ParentScope
) : ViewModel(parentCoroutineScope) {

    /**
     * Set only when the user picks purchase at the end of the game. Once the purchase dialog
     * closes, it makes the screen close. onStart and onReset clear it.
     */
    private var _finishAfterPurchaseDialogClosed: Boolean = false

    val closeSignal: SimpleSignalProperty = SimpleSignalProperty(_scope)
    val allWordsLearnedSignal: SignalProperty<GameType> = SignalProperty(_scope)
    val updateWordSignal: SignalProperty<Boolean> = SignalProperty(_scope)
    val askForLearningNewWordsSet: ActionState = ActionState(_scope)

    val showPurchaseDialog: LiveProperty<Boolean> = LiveProperty(_scope, false)

    /**
     * NONE means no game is active, so changeGame starts the search with getNextGame(NONE).
     */
    private var _currentGameType: GameType = GameType.NONE
    val setGameInActive: SignalProperty<GameType> = SignalProperty(_scope)
    val setGameActive: SignalProperty<GameType> = SignalProperty(_scope)

    /**
     * Returns true when a game was activated or the window was exhausted. Returns false when the
     * window has no words or activation threw FlashCardsException.
     */
    private fun changeGame(): Boolean {

        if (_currentGameType != GameType.NONE) {
            // The previous game is deactivated first, even if no new game is found.
            setGameInActive.signal(_currentGameType)
        }

        val gameOption: IGameOption = _gameModel.getGameOption()
        val category: IStatistic = _gameModel.getCurrentCategory()!!
        var wordWindow: IWordWindow? = category.getCurrentWordWindow()
        var wordData: List<IRecord> = ArrayList()
        // A missing or empty current window moves on to the next one. wordWindow!! below throws if
        // that is null too.
        if (wordWindow == null || wordWindow.getWordSize() == 0) {
            wordWindow = _gameModel.getCurrentCategory()!!.getNextWordWindow()
        }

        var newGameType: GameType = _currentGameType
        var newGame: IGame? = null

        // Holds the types of the games currently enabled in the game option, used to skip disabled
        // games.
        val gameTypeSet: MutableSet<GameType> = LinkedHashSet()
        gameTypeSet.addAll(gameOption.getActualGames().map { it.type }.toSet())

        if (wordWindow!!.getWordSize() > 0) {

            // Example: with current A, if the next type B is not enabled it is skipped. If the
            // following type C has records, the loop stops and C is activated.
            while (wordData.isEmpty() && GameType.LAST != newGameType) {
                newGameType = GameType.getNextGame(newGameType)
                if (GameType.LAST != newGameType) {
                    if (gameTypeSet.contains(newGameType)) {
                        newGame = getGameOption().getGameByType(newGameType)
                        if (newGame != null) {
                            wordData = wordWindow.getRecordsForGame(newGame.type, false)
                        }
                    }
                } else {
                    // every game of the current word window has been played
                    _currentGameType = GameType.NONE
                    askForLearningNewWordsSet.act()
                    return true
                }
            }

            var changeFlag = false
            if (wordData.isNotEmpty() && GameType.LAST != newGame?.type) {
                try {
                    val game = newGame!!
                    _currentGameType = game.type
                    //Changing game controls
                    setGameActive.signal(_currentGameType)
                    changeFlag = true
                } catch (e: FlashCardsException) {
                    Log.error(e.message, e)
                }
            } else{
                changeFlag = false
            }
            return changeFlag
        }

        return false

    }

    /**
     * init comes first so that the subscriptions exist before the current window is reset.
     */
    fun onCreate(){
        init()
        _gameModel.getCurrentCategory()?.resetCurrentWindow()
    }

    fun onStart(){
        _finishAfterPurchaseDialogClosed = false
    }

    fun onDestroy(){
        reset()
    }

    override fun onInit() {
        add(
            _dbModel.wordEditClosed
                .subscribe ( { isChanged ->
                    if (isChanged != null && isChanged) {
                        onWordEdited()
                    }
                }, _scope
            )
        )
        add(
            _purchaseDialogModel.closeSignal
                .subscribe({
                    // Closing the purchase dialog only closes the screen when the purchase came
                    // from the end-of-game choice.
                    if (_finishAfterPurchaseDialogClosed) {
                        closeSignal.signal()
                    }
                }, _scope)
        )
    }

    override fun onReset() {
        _currentGameType = GameType.NONE
        _finishAfterPurchaseDialogClosed = false
    }

    private fun onWordEdited(){
        //editing_dialog closed and word was modified
        this.updateWordSignal.signal(true)
    }

    fun getAffectOnLearningProcess() : Boolean{
        // Intermediate repetition rounds do not affect learning progress.
        return !_gameModel.getIntermediateRepetition()
    }

    fun getCurrentGameType():GameType{
        return _currentGameType
    }

    fun getCurrentCategory(): IBase {
        return _gameModel.getCurrentCategory()!!
    }

    fun getCurrentLanguagePair(): LanguagePair {
        return _gameModel.getCurrentLanguagePair()
    }

    fun getGameOption(): IGameOption {
        return _gameModel.getGameOption()
    }

    fun getGameSettings(): GameSettings {
        return _gameSettings
    }

    fun getSpacedRepetitionSettings(): SpacedRepetitionSettings {
        return _spacedRepetitionSettings
    }

    fun setRecord(record : IRecord){
        _gameModel.currentRecord.value = record
    }

    fun onCancelLearningPressed(){
        closeSignal.signal()
    }

    fun onContinueLearningPressed(){
        startGame()
    }

    fun onPurchaseForEnfOfGameSelected() {
        _finishAfterPurchaseDialogClosed = true
        showPurchaseDialog.value = true
    }

    fun startGame() {
        // If no game can start, the screen closes.
        if (!changeGame()){
            closeSignal.signal()
        }
    }

    fun onChangeGame() {
        if (!changeGame()){
            // _currentGameType still holds the previous game here, because a false result leaves
            // it unchanged.
            allWordsLearnedSignal.signal(_currentGameType)
        }
    }
}
