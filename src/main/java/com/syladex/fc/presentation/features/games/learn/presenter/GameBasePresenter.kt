/*
 * Runs the shared flow of a flashcard learning game that a concrete subclass completes with
 * prepareRound, updateView and getGameType. setCurrentBase, setView and the settings setters must
 * come first, because setActive reads the base, its options and the view without null checks.
 * setActive then fixes the language direction, applies font sizes, builds the word window in
 * makeCurrentWordSet, and hands the round to the subclass. Answers are written to the record state
 * and the user statistic. Speech, show, edit, purchase, change-game and exit events go out through
 * the listener set, and speech is routed through the text-to-speech manager reached via the view's
 * activity.
 */
package com.syladex.fc.presentation.features.games.learn.presenter

import android.app.Activity
import android.os.Bundle
import com.syladex.core.languages.LanguageType
import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.tts.TtsManager
import app.util2.Logger
import com.syladex.fc.app.exceptions.FlashCardsException
import com.syladex.fc.app.providers.CleanArchitectureProvider
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.data.sources.LanguagePreferencesSource
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.infrastructure.configurations.settings.SpacedRepetitionSettings
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.infrastructure.helpers.text.StringEqualityChecker
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.games.helpers.GameHelper
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType
import com.syladex.fc.presentation.features.games.learn.interfaces.IGamePresenter
import com.syladex.fc.presentation.features.games.learn.interfaces.IGamePresenterResultListener
import com.syladex.fc.presentation.features.games.learn.interfaces.IGameView
import com.syladex.fc.presentation.features.games.learn.view.GameView
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IGameOption
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.userstatistic.sqlite.enums.STATUS
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.Random
import java.util.concurrent.ConcurrentLinkedQueue

abstract class GameBasePresenter : IGamePresenter {

    /**
     * Bound by setView. Many methods dereference it with !!, so they need a view to be set.
     */
    @JvmField
    protected var view: GameView? = null
    /**
     * Deck the game plays from. It supplies the word window, the language pair and the statistics
     * database, and it is saved after checked-by flags are cleared.
     */
    @JvmField
    protected var currentBase: IBase? = null
    /**
     * Game options from setCurrentBase. makeCurrentWordSet reads windowSize and randomWords from
     * them.
     */
    @JvmField
    protected var options: IGameOption? = null
    /**
     * One bundle is reused by both the before-show and the after-show events, so each call
     * overwrites the four keys that the other call set.
     */
    @JvmField
    protected val mBundle = Bundle()
    @JvmField
    protected var mAffectOnLearningProgress = true
    @JvmField
    protected val currentRecords: MutableList<IRecord> = ArrayList()
    /**
     * These three lists hold the round state, and clearRound empties all of them together.
     */
    private val sourceWords: MutableList<IWord> = ArrayList()
    private val checkingWords: MutableList<IWord> = ArrayList()
    private val roundRecords: MutableList<IRecord> = ArrayList()
    @JvmField
    protected var langDirection = false
    @JvmField
    protected var gameSettings: GameSettings? = null
    @JvmField
    protected var spacedRepetitionSettings: SpacedRepetitionSettings? = null
    /**
     * Reset to 0 by setActive and by each new round. It is reported as RECORD_ID to after-show
     * listeners.
     */
    @JvmField
    protected var lastIndex = 0
    /**
     * A set, so adding the same listener twice registers it once, and listeners are notified in
     * hash order.
     */
    @JvmField
    protected val resultListeners: MutableSet<IGamePresenterResultListener> = HashSet()
    /**
     * Set to the first record's word when the word set is built, and replaced by each word passed
     * to a speak listener.
     */
    @JvmField
    protected var mWordToSpeak: IWord? = null

    override fun setView(view: GameView?) {
        this.view = view
    }

    override fun getView(): IGameView? {
        return view
    }

    override fun addListener(listener: IGamePresenterResultListener) {
        resultListeners.add(listener)
    }

    /**
     * Besides dropping every listener, stops speech by emptying the queue and launching stop in
     * the manager's own scope. The stop therefore runs asynchronously after this method returns.
     */
    override fun clearListeners() {
        resultListeners.clear()
        val ttsManager = this.ttsManager
        if (ttsManager != null) {
            ttsManager.speechQueue.clear()
            ttsManager.scope.launch { ttsManager.stop() }
        }
    }

    open fun clearRound() {
        sourceWords.clear()
        checkingWords.clear()
        roundRecords.clear()
    }

    /**
     * Gives a record only when the round holds exactly one. An empty round or a round with several
     * records gives null.
     */
    override fun getCurrentRecord(): IRecord? {
        if (roundRecords.size == 1) {
            return roundRecords[0]
        }
        return null
    }

    /**
     * Returns a copy, so callers cannot change the presenter's window through it.
     */
    override fun getCurrentRecords(): List<IRecord> {
        return ArrayList(currentRecords)
    }

    override fun getLastIndex(): Int {
        return lastIndex
    }

    open val recordsSize: Int
        get() = currentRecords.size

    /**
     * Returns null for an index past the end. A negative index is not checked and would throw from
     * the list.
     */
    open fun getRecord(index: Int): IRecord? {
        return if (index >= currentRecords.size) {
            null
        } else currentRecords[index]
    }

    /**
     * Unlike getCurrentRecords, this returns the live round list.
     */
    open fun getRoundRecords(): List<IRecord> {
        return roundRecords
    }

    open fun getCheckingWord(index: Int): IWord? {
        val record = getRecord(index)
        return record?.let { getCheckingWord(it) }
    }

    open fun getSourceWord(index: Int): IWord? {
        val record = getRecord(index)
        return record?.let { getSourceWord(it) }
    }

    /**
     * The checking word is the one on the SECOND slot of the direction-adjusted pair from
     * getLanguagePair.
     */
    open fun getCheckingWord(record: IRecord): IWord? {
        return record.getWord(getCheckingLanguage())
    }

    /**
     * Gives -1 both for a null record and for a record that is not in the current window.
     */
    open fun getIndexByRecord(record: IRecord?): Int {
        return record?.let { currentRecords.indexOf(it) } ?: -1
    }

    open fun getSourceWord(record: IRecord): IWord? {
        return record.getWord(getSourceLanguage())
    }

    open fun getCheckingWords(): List<IWord> {
        return checkingWords
    }

    open fun getSourceWords(): List<IWord> {
        return sourceWords
    }

    @Throws(FlashCardsException::class)
    open fun makeCurrentWordSet() {
        Logger.log("makeCurrentWordSet start: currentWords=$currentRecords")
        // Cleared first, so a thrown exception leaves the window empty rather than stale.
        currentRecords.clear()
        val wordWindow = currentBase!!.currentWordWindow
        val gameType = getGameType()
        val filteredListByGameType = wordWindow.getRecordsForGame(gameType, false)
        val wordsNeedMin = minWords
        // Too few records qualify for the game: top up with normal records of the word window
        if (filteredListByGameType.size < wordsNeedMin &&
            wordWindow.wordSize >= wordsNeedMin
        ) {
            var i = 0
            while (i < wordWindow.wordSize && filteredListByGameType.size < wordsNeedMin) {
                val record = wordWindow.getRecord(i)
                if (!filteredListByGameType.contains(record) && record.state.extraStatus == IState.ExtraStatus.NORMAL) {
                    filteredListByGameType.add(record)
                    Logger.log("add record $record")
                }
                i++
            }
        }
        // Trims from the end, so the records taken from getRecordsForGame are kept ahead of the
        // ones added as top-up.
        while (filteredListByGameType.size > options!!.windowSize) {
            filteredListByGameType.removeAt(filteredListByGameType.size - 1)
        }
        if (filteredListByGameType.isEmpty()) {
            throw FlashCardsException("Where are not words for game " + gameType)
        }
        currentRecords.addAll(filteredListByGameType)
        if (options!!.randomWords) {
            // Seeded from the clock, so the order differs between calls.
            Collections.shuffle(currentRecords, Random(System.currentTimeMillis()))
        }
        if (currentRecords.isEmpty()) {
            return
        }
        // Preselects the first record's word on the side that SECOND maps to for the current
        // direction, as the default word to speak.
        mWordToSpeak = currentRecords[0].getWord(LanguageSide.SECOND.getType(langDirection))
    }


    override fun setCurrentBase(base: IBase?, options: IGameOption?) {
        currentBase = base
        this.options = options
    }

    override fun setSpacedRepetitionSettings(spacedRepetitionSettings: SpacedRepetitionSettings?) {
        this.spacedRepetitionSettings = spacedRepetitionSettings
    }

    override fun setGameSettings(gameSettings: GameSettings?) {
        this.gameSettings = gameSettings
    }

    override fun getCurrentBase(): IBase? {
        return currentBase
    }

    override fun resume() {}
    override fun pause() {}
    override fun invalidate() {}
    override fun affectOnLearningProgress(affect: Boolean) {
        mAffectOnLearningProgress = affect
    }

    override fun getGameSettings(): GameSettings? {
        return gameSettings
    }

    override fun getSpacedRepetitionSettings(): SpacedRepetitionSettings? {
        return spacedRepetitionSettings
    }

    @Throws(FlashCardsException::class)
    override fun setActive() {
        lastIndex = 0
        langDirection = languagePreferenceSources.getLanguageDirection()
        val languagePair = currentBase!!.languagePair as LanguagePair

        // A marked pair inverts the stored direction preference.
        if (languagePair.isMarked) {
            langDirection = !langDirection
        }
        view!!.activate()
        // Both languages are normalized through fromCode before their font modifiers are looked
        // up.
        val sourceLang = LanguageType.fromCode((languagePair.first as LanguageType).code)
        val checkingLang = LanguageType.fromCode((languagePair.second as LanguageType).code)
        updateFontSize(
            sourceLang,
            preferenceParams.getFontSizeModifier(sourceLang)
        )
        updateFontSize(
            checkingLang,
            preferenceParams.getFontSizeModifier(
                checkingLang
            )
        )
        makeCurrentWordSet()
        prepareRound()
        if (view == null) {
            return
        }
        updateView()
        view!!.onPostActivate()
    }

    open fun changeGame() {
        fireListenerOnChangeGame()
    }

    override fun updateAfterSettingsChanging() {
        if (view != null) {
            view!!.invalidate()
        }
    }

    override fun setInactive() {
        if (view != null) {
            view!!.deactivate()
        }
    }

    override fun fireEditCard() {
        for (listener in resultListeners) {
            listener.onEditCard()
        }
    }

    /**
     * Clears the flag across the whole deck tree, then saves the base once at the end.
     */
    open fun clearCheckedByStatistic(by: IState.CheckedBy) {
        clearCheckedByStatistic(currentBase, by)
        currentBase!!.save()
    }

    /**
     * Walks depth-first, clearing each record of this base and then recursing into every
     * subcategory.
     */
    private fun clearCheckedByStatistic(b: IBase?, by: IState.CheckedBy) {
        for (r in b!!.records) {
            r.state.clearCheckedBy(by)
        }
        for (child in b.subCategories) {
            clearCheckedByStatistic(child, by)
        }
    }

    /**
     * Lower bound used by makeCurrentWordSet when it tops up the word window.
     */
    open val minWords: Int
        get() = 5
    open val generalProvider: CleanArchitectureProvider
        get() = MainApplication.application!!.provider

    open val hintManager: HintManager
        get() =  generalProvider.infrastructure.managers.hintManager

    open val stringEqualityChecker: StringEqualityChecker
        get() = generalProvider.infrastructure.helpers.stringEqualityChecker

    /**
     * Reached through the view's parent activity, so it is null while no view or activity is
     * attached.
     */
    open val ttsManager: TtsManager?
        get() {
            val activity: Activity? = view?.parentActivity
            if (activity != null) {
                val ttsManager: TtsManager = (activity.application as MainApplication)
                    .provider.infrastructure.managers.ttsManager
                return ttsManager
            }
            return null
        }

    /**
     * Resolves the checking language by looking up the SECOND slot in the reversed-aware pair. A
     * subclass can change the slot by overriding getCheckingLanguageIndex.
     */
    override fun getCheckingLanguage(): LanguageType {
        val languagePair = getLanguagePair()
        val checkingLanguageIndex = getCheckingLanguageIndex()
        return languagePair.getBySlot(checkingLanguageIndex)
    }

    override fun getSourceLanguage(): LanguageType {
        val languagePair = getLanguagePair()
        val sourceLanguageIndex = getSourceLanguageIndex()
        return languagePair.getBySlot(sourceLanguageIndex)
    }

    /**
     * A fresh copy of the base pair with reversed set to langDirection, so the slot lookups here
     * never change the base's own pair.
     */
    override fun getLanguagePair(): LanguagePair {
        val newPair = LanguagePair(currentBase!!.languagePair)
        newPair.reversed = langDirection
        return newPair
    }

    override fun getCheckingLanguageIndex(): LanguageSide {
        return LanguageSide.SECOND
    }

    override fun getSourceLanguageIndex(): LanguageSide {
        return LanguageSide.FIRST
    }

    /**
     * Maps a language to the card side whose font it affects, through its slot in the pair and
     * needRevertCards, which is false unless a subclass overrides it.
     */
    override fun updateFontSize(language: LanguageType, fontSizeModifier: Int) {
        val languagePair = getLanguagePair()
        val needRevertCards = needRevertCards()
        val side = languagePair.getSlotOf(language).getType(needRevertCards)
        view!!.onSetFontModifier(side, fontSizeModifier)
    }

    open fun fireSpeakListener(word: IWord, isWithVibration: Boolean) {
        mWordToSpeak = word
        for (listener in resultListeners) {
            listener.onSpeak(word, isWithVibration)
        }
    }

    open fun fireSpeakByButtonListener(word: IWord) {
        mWordToSpeak = word
        for (listener in resultListeners) {
            listener.onSpeakByButton(word)
        }
    }

    override fun fireSpeakRecord(record: IRecord?, isWithVibration: Boolean): Boolean {
        return fireSpeakRecord(record, isWithVibration, null)
    }

    /**
     * Chooses which side of the record to speak. For a marked pair with an Int hint, the side is
     * chosen by matching the hint against each word's id. Otherwise it is chosen by matching each
     * word's language against getLearningLanguage. If neither side matches, nothing is spoken.
     */
    override fun fireSpeakRecord(
        record: IRecord?,
        isWithVibration: Boolean,
        hint: Any?
    ): Boolean {
        if (record != null) {
            val side1Word = record.getWord(LanguageSide.FIRST)
            val side2Word = record.getWord(LanguageSide.SECOND)
            var wordForSpeaking: IWord? = null
            // With a marked pair the hint carries the id of the word to speak
            if ((record.languagePair as LanguagePair).isMarked && hint is Int) {
                val hintIdx = hint
                if (side1Word.id == hintIdx) {
                    wordForSpeaking = side1Word
                } else if (side2Word.id == hintIdx) {
                    wordForSpeaking = side2Word
                }
            } else {
                val speakingLang = getLearningLanguage()
                if (side1Word.language == speakingLang) {
                    wordForSpeaking = side1Word
                } else if (side2Word.language == speakingLang) {
                    wordForSpeaking = side2Word
                }
            }
            // Returns false when there are no TTS settings or the settings reject the word's
            // speaking language (a variant's or custom language's partner). True means a word was
            // picked and handed to the speak listeners.
            if (wordForSpeaking != null) {
                if (ttsManager!!.currentSettings == null) {
                    return false
                }
                val speakingLang = updateSpeakingLanguage(wordForSpeaking)
                if (ttsManager!!.currentSettings!!.isLanguageSupported(speakingLang)) {
                    fireSpeakListener(wordForSpeaking, isWithVibration)
                } else {
                    return false
                }
            }
            return wordForSpeaking != null
        }
        return false
    }

    override fun fireSpeakRecordByButton(record: IRecord?): Boolean {
        return fireSpeakRecordByButton(record, null)
    }

    /**
     * Uses the same word choice as fireSpeakRecord, but returns true whenever a word was chosen,
     * even when no TTS settings exist or the language is rejected and nothing reaches the
     * listeners.
     */
    override fun fireSpeakRecordByButton(record: IRecord?, hint: Any?): Boolean {
        if (record != null) {
            val side1Word = record.getWord(LanguageSide.FIRST)
            val side2Word = record.getWord(LanguageSide.SECOND)
            var wordForSpeaking: IWord? = null
            if ((record.languagePair as LanguagePair).isMarked && hint is Int) {
                val hintIdx = hint
                if (side1Word.id == hintIdx) {
                    wordForSpeaking = side1Word
                } else if (side2Word.id == hintIdx) {
                    wordForSpeaking = side2Word
                }
            } else {
                val speakingLang = getLearningLanguage()
                if (side1Word.language == speakingLang) {
                    wordForSpeaking = side1Word
                } else if (side2Word.language == speakingLang) {
                    wordForSpeaking = side2Word
                }
            }
            if (wordForSpeaking != null && ttsManager!!.currentSettings != null) {
                val speakingLang = updateSpeakingLanguage(wordForSpeaking)
                if (ttsManager!!.currentSettings!!.isLanguageSupported(speakingLang)) {
                    fireSpeakByButtonListener(wordForSpeaking)
                }
            }
            return wordForSpeaking != null
        }
        return false
    }

    /**
     * For a variant or custom language, speaks in the partner language from the word's own record
     * pair. It falls back to the word's language when there is no partner or the parent is not a
     * record.
     */
    private fun updateSpeakingLanguage(word: IWord): LanguageType {
        val wordLanguage = word.language as LanguageType
        if ((wordLanguage.isVariant() || wordLanguage.isCustom()) &&
            word.getParent() is IRecord
        ) {
            val speakingLanguage =
                (((word.getParent() as IRecord).languagePair) as LanguagePair).getPartner(wordLanguage)
            if (speakingLanguage != null) {
                return speakingLanguage
            }
        }
        return wordLanguage
    }

    open val preferenceParams: PreferenceParams
        get() = generalProvider.infrastructure.preferences.preferences

    override fun getFontModifier(currentLanguage: LanguageType): Int {
        return preferenceParams.getFontSizeModifier(currentLanguage)
    }

    /**
     * Reads the modifier of whichever language occupies the given slot under the current
     * direction.
     */
    override fun getFontModifier(side: LanguageSide): Int {
        val language = LanguageType.fromCode((getLanguagePair().getBySlot(side) as LanguageType).code)
        return preferenceParams.getFontSizeModifier(language)
    }

    /**
     * Defaults to the second language of the direction-adjusted pair. For a marked pair, it takes
     * the match of the second language, or of the first language when the first is custom. For an
     * unmarked pair that covers the native language, it takes findMatch of the native language.
     */
    override fun getLearningLanguage(): LanguageType {
        val nativeLanguage = preferenceParams.nativeLanguage
        val pair2 = getLanguagePair()
        val pair = getLanguagePair()
        var result = pair.second
        if (pair2.isMarked) {
            result = if ((pair2.first as LanguageType).isCustom()) {
                pair2.findMatch(pair2.first)
            } else {
                pair2.findMatch(pair2.second)
            }
        } else if (pair2.isCovered(nativeLanguage)) {
            result = pair2.findMatch(nativeLanguage)
        }
        return result
    }

    override fun needRevertCards(): Boolean {
        return false
    }

    override fun wordSelected(word: IWord) {}
    override fun wordUnselect(word: IWord) {}
    /**
     * Writes the game result only the first time this game type is recorded for the record, and
     * marks the box result when that makes it HAVE_LEARNED. The user statistic is updated on every
     * call, including repeats.
     */
    open fun updateStatisticRecord(record: IRecord?, answ: Boolean) {
        if (record == null) {
            return
        }
        val gameType = getGameType()
        val state = record.state
        if (!state.containGame(gameType)) {
            state.setResult(answ, gameType)
            if (state.gameStatus == IState.GameStatus.HAVE_LEARNED) {
                state.setBoxResult(true)
            }
            state.save()
        }
        updateUserStatisticForAnswer(answ)
        updateUserStatisticForRecordState(record)
    }

    open fun updateUserStatisticForAnswer(answ: Boolean) {
        if (currentBase != null) {
            currentBase!!.entireDataBase.userStatistic.currentItem.setAnswer(
                answ,
                    currentBase!!.languagePair
            )
        }
    }

    open fun updateUserStatisticForRecordState(record: IRecord?) {
        if (currentBase != null && record != null) {
            updateUserStatisticForRecordState(record, record.state.gameStatus)
        }
    }

    /**
     * Game statuses HAVE_LEARNED and IS_LEARNING both record STATUS.LEARNING. Any other game
     * status records nothing.
     */
    open fun updateUserStatisticForRecordState(
        record: IRecord?,
        gameStatus: IState.GameStatus
    ) {
        if (currentBase != null) {
            val item = currentBase!!.entireDataBase.userStatistic.currentItem
            if (record != null) {
                if (gameStatus == IState.GameStatus.HAVE_LEARNED) {
                    item.setRecordState(record, STATUS.LEARNING, currentBase!!.languagePair)
                } else if (gameStatus == IState.GameStatus.IS_LEARNING) {
                    item.setRecordState(record, STATUS.LEARNING, currentBase!!.languagePair)
                }
            }
        }
    }

    /**
     * General status HAVE_LEARNED records STATUS.LEARNED. LEITNER_LEARNING and GAME_LEARNING
     * record STATUS.LEARNING, and other statuses record nothing.
     */
    open fun updateUserStatisticForRecordState(
        record: IRecord?,
        generalStatus: IState.GeneralStatus
    ) {
        if (currentBase != null) {
            val item = currentBase!!.entireDataBase.userStatistic.currentItem
            if (item != null && record != null) {
                if (generalStatus == IState.GeneralStatus.HAVE_LEARNED) {
                    item.setRecordState(record, STATUS.LEARNED, currentBase!!.languagePair)
                } else if (generalStatus == IState.GeneralStatus.LEITNER_LEARNING) {
                    item.setRecordState(record, STATUS.LEARNING, currentBase!!.languagePair)
                } else if (generalStatus == IState.GeneralStatus.GAME_LEARNING) {
                    item.setRecordState(record, STATUS.LEARNING, currentBase!!.languagePair)
                }
            }
        }
    }

    /**
     * The dialog's two callbacks send the user to exit or to purchase through the listeners.
     */
    override fun sayThatAllWordsLearned() {
        view!!.showDialogForAllWordsHaveLearned(
            { fireListenerOnExit() },
            { fireListenerOnPurchase() }
        )
    }

    open fun fireListenerOnPurchase() {
        for (listener in resultListeners) {
            listener.onPurchase()
        }
    }

    open fun fireListenerOnChangeGame() {
        for (listener in resultListeners) {
            listener.onAskForChangeGame()
        }
    }

    open fun fireListenerOnExit() {
        for (listener in resultListeners) {
            listener.onExit(null)
        }
    }

    open val checkedBy: IState.CheckedBy
        get() = IState.CheckedBy.BY_REPEAT_MODE

    /**
     * Sends lastIndex as RECORD_ID. The before-show variant sends the index it is given instead.
     */
    open fun fireListenerOnAfterShow(record: IRecord?) {
        mBundle.putInt(IGamePresenterResultListener.BUNDLE_ENUM.RECORD_ID.name, lastIndex)
        mBundle.putInt(IGamePresenterResultListener.BUNDLE_ENUM.ALL_WORDS.name, currentRecords.size)
        mBundle.putInt(IGamePresenterResultListener.BUNDLE_ENUM.CHECKED_BY.name, checkedBy.id)
        mBundle.putInt(IGamePresenterResultListener.BUNDLE_ENUM.WORD_SELECTION_MODE.name, wordSelectionMode.value)
        for (listener in resultListeners) {
            listener.onAfterShow(record, mBundle)
        }
    }

    /**
     * Needs spacedRepetitionSettings to be set, and both show events read it.
     */
    open val wordSelectionMode: SimpleGameWordSelectionMode
        get() = spacedRepetitionSettings!!.wordSelectionMode

    open fun fireListenerOnBeforeShow(record: IRecord?) {
        fireListenerOnBeforeShow(record, lastIndex)
    }

    open val languagePreferenceSources: LanguagePreferencesSource
        get() {
            return generalProvider.data.sources.languageSource
        }

    /**
     * Picks up to count distinct indexes not in filledIndexes. Each pick makes three random draws
     * at most, then scans down from maxIndex - 1 to the first free index above minIndex, or to
     * minIndex itself. A pick is skipped when even that is taken, so the list can be shorter than
     * count. For example, with range 0..4 and filled {2, 3}, a pick whose draws all hit 2 or 3
     * scans 3, 2, then takes 1.
     */
    open fun getRandomIndexes(
        count: Int,
        minIndex: Int,
        maxIndex: Int,
        filledIndexes: Collection<Int>?
    ): MutableList<Int> {
        val indexes = ArrayList<Int>()
        // Also tracks the indexes picked so far, so a later pick never repeats an earlier one.
        val indexSet: MutableSet<Int> = HashSet(count)
        filledIndexes?.let { indexSet.addAll(filledIndexes) }

        if (count > 0) {
            for (i in 0 until count) {
                var index = GameHelper.getRandom(minIndex, maxIndex)
                var tries = 0
                while (indexSet.contains(index) && ++tries < 3) {
                    index = GameHelper.getRandom(minIndex, maxIndex)
                }
                // Random tries exhausted: take the highest free index below maxIndex
                if (indexSet.contains(index)) {
                    index = maxIndex - 1
                    while (indexSet.contains(index) && index > minIndex) {
                        index--
                    }
                }
                if (!indexSet.contains(index)) {
                    indexSet.add(index)
                    indexes.add(index)
                }
            }
        }
        return indexes
    }

    /**
     * Copies the visualization for the view's current game mode into a new map. The map is empty
     * when no game settings are set.
     */
    override fun getFieldVisualization(): Map<GameType, FieldVisualizationType> {
        val result: MutableMap<GameType, FieldVisualizationType> = HashMap()
        val gameSettings = getGameSettings()
        if (gameSettings != null) {
            result.putAll(gameSettings.fieldVisualization!!.get(view!!.gameTypeMode)!!)
        }
        return result
    }

    abstract override fun getGameType(): GameType

    open fun fireListenerOnBeforeShow(record: IRecord?, index: Int) {
        mBundle.putInt(IGamePresenterResultListener.BUNDLE_ENUM.RECORD_ID.name, index)
        mBundle.putInt(IGamePresenterResultListener.BUNDLE_ENUM.ALL_WORDS.name, currentRecords.size)
        mBundle.putInt(IGamePresenterResultListener.BUNDLE_ENUM.CHECKED_BY.name, checkedBy.id)
        mBundle.putInt(IGamePresenterResultListener.BUNDLE_ENUM.WORD_SELECTION_MODE.name, wordSelectionMode.value)
        for (listener in resultListeners) {
            listener.onBeforeShow(record, mBundle)
        }
    }

    abstract fun prepareRound()
    open fun moveNext() {}

    override fun onSpeakInit(ttsManager: TtsManager, success: Boolean) {}
    override fun onSpeakError(ttsManager: TtsManager, uttId: String?) {}
    override fun onSpeakSkipped(ttsManager: TtsManager, uttId: String?) {}
    override fun onSpeakLanguageNotSupported(ttsManager: TtsManager, language: LanguageType) {}
    override fun onSpeakDone(ttsManager: TtsManager, uttId: String?) {}
    override fun onSpeakMuted() {}
    /**
     * The view's answer decides whether a new round starts or the game exits.
     */
    open fun askForNextRound(by: IState.CheckedBy) {
        view!!.askForNextRound { yes -> continueToNextRound(by, yes) }
    }

    /**
     * Both answers clear the checked-by flags first. On no, the game exits. On yes, the word set
     * is rebuilt and, if no words qualify, the game exits instead of preparing an empty round.
     */
    private fun continueToNextRound(
        by: IState.CheckedBy,
        yes: Boolean
    ) {
        if (!yes) {
            lastIndex = 0
            clearCheckedByStatistic(by)
            fireListenerOnExit()
            return
        }
        clearCheckedByStatistic(by)
        lastIndex = 0
        try {
            makeCurrentWordSet()
        } catch (e: FlashCardsException) {
            fireListenerOnExit()
            return
        }
        prepareRound()
        updateView()
    }

    abstract override fun updateView()
    abstract override fun afterEditUpdateView()
    override fun onStart() {}
    override fun onStop() {}
}
