/*
 * Drives the learn screen's run of games over the current category's word window and reports each
 * step through signals that the screen observes. changeGame starts from the current game type and
 * steps through GameType.getNextGame. It skips types that are not among the game option's actual
 * games or that have no records in the window, then either activates the first playable type, asks
 * for a new word set once LAST is reached, or returns false. The two callers treat a false result
 * differently: startGame closes the screen, while onChangeGame signals that all words are learned.
 * _currentGameType and _finishAfterPurchaseDialogClosed are the mutable state, and onReset clears
 * both.
 */
package com.syladex.fc.presentation.features.games.learn.viewmodels

import app.grammar.LanguagePair2 as LanguagePair
import app.util2.Logger
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.exceptions.FlashCardsException
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.data.models.DBModel
import com.syladex.fc.data.models.GameModel
import com.syladex.fc.data.models.PurchaseDialogModel
import com.syladex.fc.infrastructure.configurations.settings.SpacedRepetitionSettings
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IGame
import com.syladex.fc.statistic.sqlite.IGameOption
import com.syladex.fc.statistic.sqlite.IWordWindow
import kotlinx.coroutines.CoroutineScope

class LearnViewModel(
    dbModel: DBModel,
    gameModel: GameModel,
    gameSettings: GameSettings,
    spacedRepetitionSettings: SpacedRepetitionSettings,
    purchaseDialogModel: PurchaseDialogModel,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    private val _gameSettings: GameSettings = gameSettings
    private val _spacedRepetitionSettings: SpacedRepetitionSettings = spacedRepetitionSettings
    private val _dbModel: DBModel = dbModel
    private val _gameModel: GameModel = gameModel
    private val _purchaseDialogModel: PurchaseDialogModel = purchaseDialogModel
    /**
     * Set by onPurchaseForEnfOfGameSelected and cleared by onStart and onReset; while it is true,
     * closing the purchase dialog for any reason also closes the screen.
     */
    private var _finishAfterPurchaseDialogClosed: Boolean = false

    val closeSignal: SimpleSignalProperty = SimpleSignalProperty(scope)
    val allWordsLearnedSignal = SignalProperty<GameType>(scope)
    val updateWordSignal = SignalProperty<Boolean>(scope)
    val askForLearningNewWordsSet: ActionState = ActionState(scope)
    val showPurchaseDialog: LiveProperty<Boolean> = LiveProperty<Boolean>(scope, false)

    /**
     * Starting point for changeGame's search; while it is NONE, changeGame deactivates nothing
     * before searching.
     */
    private var _currentGameType: GameType = GameType.NONE
    val setGameInActive = SignalProperty<GameType>(scope)
    val setGameActive = SignalProperty<GameType>(scope)

    override fun onInit() {
        // A null or false result from the word editor is ignored; only a confirmed edit asks the
        // screen to refresh the word.
        add(this._dbModel.wordEditClosed.subscribe({ result: Boolean? ->
            if (result == true) {
                onWordEdited()
            }
        }, scope))
        // The close reason is ignored, so only the end-of-game purchase flow turns a dialog close
        // into a screen close.
        add(this._purchaseDialogModel.closeSignal.subscribe({ _: PurchaseDialogModel.CloseReason ->
            if (this._finishAfterPurchaseDialogClosed) {
                this.closeSignal.signal()
            }
        }, scope))
    }

    override fun onReset() {
        this._currentGameType = GameType.NONE
        this._finishAfterPurchaseDialogClosed = false
    }

    fun onPurchaseForEnfOfGameSelected() {
        this._finishAfterPurchaseDialogClosed = true;
        this.showPurchaseDialog.value = true
    }

    fun onCreate() {
        init()
        // The safe call leaves the window untouched when no category is selected.
        _gameModel.currentCategory?.resetCurrentWindow();
    }

    fun onStart() {
        this._finishAfterPurchaseDialogClosed = false
    }


    fun onDestroy() {
        reset()
    }

    fun onContinueLearningPressed() {
        startGame()
    }

    fun onCancelLearningPressed() {
        closeSignal.signal()
    }

    /**
     * Reaching LAST counts as success in changeGame, so this signal fires only when the window has
     * no words or activation threw; it carries the type that was current before the call, because
     * a failed change leaves _currentGameType as it was.
     */
    fun onChangeGame() {
        if (!changeGame()) {
            allWordsLearnedSignal.signal(_currentGameType)
        }
    }

    private fun changeGame(): Boolean {
        var result: Boolean = false;

        // The old game is deactivated before the search, even when the search then fails.
        if (GameType.NONE != _currentGameType) {
            setGameInActive.signal(_currentGameType)
        }

        val option: IGameOption = _gameModel.gameOption
        // An absent or empty current window falls back to the next window; a missing category
        // makes the !! throw.
        var window: IWordWindow? = _gameModel.currentCategory!!.currentWordWindow;
        if (window == null || window.wordSize == 0) {
            window = _gameModel.currentCategory!!.nextWordWindow;
        }

        var records: MutableList<IRecord> = ArrayList();
        // LinkedHashSet keeps the option's order, although only membership is checked below.
        val selectedGames: MutableSet<GameType> = LinkedHashSet();
        selectedGames.addAll(
            option.actualGames.map { game -> game.type }.toSet()
        )

        if (window!!.wordSize > 0) {
            var game: IGame? = null;
            var type: GameType = this._currentGameType;
            // Example: starting from NONE with only the second type after it selected, the first
            // type is skipped without a lookup, and the second is looked up; the loop stops there
            // if the window has records for it, otherwise the search moves on.
            while (records.isEmpty() && GameType.LAST != type) {
                type = GameType.getNextGame(type);
                // The type resets to NONE so that the next search starts over, and the screen is
                // asked whether to learn a new word set.
                if (GameType.LAST == type) {
                    // all games are passed for this word window: offer the next set of words
                    this._currentGameType = GameType.NONE
                    this.askForLearningNewWordsSet.act()
                    return true
                }
                if (selectedGames.contains(type)) {
                    game = getGameOption().getGameByType(type)
                    if (game != null) {
                        records = window.getRecordsForGame(game.type, false);
                    }
                }
            }
            // records can only be non-empty after a game was found, so game is non-null here.
            if (!records.isEmpty() && GameType.LAST != game?.type) {
                try {
                    this._currentGameType = game!!.type;
                    this.setGameActive.signal(_currentGameType);
                    result = true;
                } catch (e: FlashCardsException) {
                    // The failure is logged and result stays false, so the caller treats it as no
                    // playable game.
                    Logger.error(e.message, e)
                }
            }
        }

        return result
    }

    fun startGame() {
        if (!changeGame()) {
            closeSignal.signal()
        }
    }

    fun setRecord(record: IRecord) {
        this._gameModel.currentRecord.value = record;
    }

    private fun onWordEdited() {
        this.updateWordSignal.signal(true)
    }

    fun getCurrentCategory(): IBase{
        return _gameModel.currentCategory!!;
    }

    fun getCurrentLanguagePair(): LanguagePair? {
         return _gameModel.currentLanguagePair;
    }
    fun getGameOption(): IGameOption {
         return _gameModel.gameOption;
    }

    fun getGameSettings(): GameSettings {
         return this._gameSettings;
    }

    fun getSpacedRepetitionSettings(): SpacedRepetitionSettings {
        return this._spacedRepetitionSettings;
    }

    fun getCurrentGameType(): GameType {
        return this._currentGameType;
    }

    fun getAffectOnLearningProcess(): Boolean {
        // The result is the negation of the game model's intermediateRepetition flag, so it is
        // false while that flag is set.
        return !this._gameModel.intermediateRepetition;
    }
}
