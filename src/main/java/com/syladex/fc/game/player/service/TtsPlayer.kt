/*
 * Reads a list of media items aloud in a loop. For each item it speaks the record's first-language
 * word, waits for the speech callback, pauses, speaks the second-language word and waits again. It
 * then marks the record as auto-played, updates the learning statistics and moves to the next
 * item. At the end of the list it wraps to the start and clears the played marks. Speech callbacks
 * become integer events in an unbounded channel that a coroutine on the default dispatcher
 * consumes, and listener calls and stopping are posted to the main scope. setEntireDatabase,
 * setParentCategory, setTtsManager and setItems have to run before play or stop.
 */
package com.syladex.fc.game.player.service

import P2.c_2
import T2.b_2
import android.support.v4.media.MediaBrowserCompat
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.game.player.enums.RecordStatus
import com.syladex.fc.game.player.media.MediaDescriptionCompatReader
import com.syladex.fc.preferences.TtsPreferences
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.userstatistic.sqlite.enums.STATUS
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import z2.e_2
import z2.j_2
import z2.p_2

/**
 * Holds the playback state that the public control methods share with the loop coroutine: _items,
 * the index _currentItem and the flag _playing.
 */
class TtsPlayer(private val _gameSettings: GameSettings, private val _ttsPreferences: TtsPreferences) {
    /**
     * Gets the current item from the main scope on each loop pass, and null when playback stops.
     */
    interface Listener {
        fun onItemChanged(item: MediaBrowserCompat.MediaItem?)
    }

    private val _items: MutableList<MediaBrowserCompat.MediaItem> = mutableListOf()
    /**
     * Unbounded, so an event sent before the playback loop is suspended in receive is kept for it.
     */
    private val _eventChannel: Channel<Int> = Channel(Channel.UNLIMITED)
    /**
     * Used only to put callback events into the channel; the wait loops in startPlaying also check
     * whether it is still active, and close cancels it.
     */
    private val channelProducerScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Lateinit, like _parentCategory below, so the methods that read them throw if they are used
     * before their setters run.
     */
    private lateinit var _entireDatabase: IEntireDataBase
    private lateinit var _parentCategory: IBase
    private var _ttsManager: c_2? = null
    private var _listener: Listener? = null
    private var _playing: Boolean = false
    /**
     * Index into _items; -1 means no current item and is the value that ends the loop in
     * startPlaying.
     */
    private var _currentItem: Int = -1
    private val defaultScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private val mainScope: CoroutineScope = MainScope()
    private var _job: Job? = null
    /**
     * Non-null while a time count is open, which keeps repeated starts from opening a second
     * count.
     */
    private var _uniqueCountingId: String? = null
    /**
     * Each callback only enqueues an event code; trySend on an unlimited channel does not suspend,
     * so the playback loop alone decides how to react.
     */
    private val _ttsManagerListener = object : b_2 {
        override fun onSpeakDone(manager: c_2, utteranceId: String?) {
            channelProducerScope.launch {
                _eventChannel.trySend(SPEAK_DONE)
            }
        }

        override fun onSpeakSkipped(manager: c_2, utteranceId: String?) {
            channelProducerScope.launch {
                _eventChannel.trySend(SPEAK_DONE)
            }
        }

        override fun onSpeakError(manager: c_2, utteranceId: String?, errorCode: Int) {
            channelProducerScope.launch {
                _eventChannel.trySend(SPEAK_ERROR)
            }
        }

        // The wait loops in startPlaying treat LANGUAGE_CHANGED like any other code that is not
        // SPEAK_DONE or SPEAK_ERROR and keep receiving.
        override fun onLanguageChanged(manager: c_2, language: e_2?) {
            channelProducerScope.launch {
                _eventChannel.trySend(LANGUAGE_CHANGED)
            }
        }
    }

    /**
     * Picks the record's word whose language id equals the item's first language id, so the item's
     * language order may differ from the record's word order; null when there is no record or
     * description, or neither word matches.
     */
    private fun getCurrentFirstWord(): IWord? {
        return getCurrentRecord()?.let { record ->
            _items.getOrNull(_currentItem)?.description?.let { description ->
                val firstLanguageId = MediaDescriptionCompatReader(description).getFirstLanguageId()
                listOf(
                        record.getWord(j_2.FIRST),
                        record.getWord(j_2.SECOND))
                        .firstOrNull { word -> word.getLanguage().getId() == firstLanguageId }
            }
        }
    }

    /**
     * Same lookup as getCurrentFirstWord, matched against the item's second language id.
     */
    private fun getCurrentSecondWord(): IWord? {
        return getCurrentRecord()?.let { record ->
            _items.getOrNull(_currentItem)?.description?.let { description ->
                val secondLanguageId = MediaDescriptionCompatReader(description).getSecondLanguageId()
                listOf(
                        record.getWord(j_2.FIRST),
                        record.getWord(j_2.SECOND))
                        .firstOrNull { word -> word.getLanguage().getId() == secondLanguageId }
            }
        }
    }

    /**
     * Built from the item's first language id; startPlaying passes it when speaking the second
     * word, and getSecondLanguage's value when speaking the first.
     */
    private fun getFirstLanguage(): p_2? {
        return _items.getOrNull(_currentItem)?.description?.let { description ->
            val recordId = MediaDescriptionCompatReader(description).getFirstLanguageId()
            p_2.j(recordId)
        }
    }

    private fun getSecondLanguage(): p_2? {
        return _items.getOrNull(_currentItem)?.description?.let { description ->
            val recordId = MediaDescriptionCompatReader(description).getSecondLanguageId()
            p_2.j(recordId)
        }
    }

    /**
     * Resolves the record id stored in the current item's description through the parent category;
     * null while _currentItem is -1 or out of range.
     */
    private fun getCurrentRecord(): IRecord? {
        return _items.getOrNull(_currentItem)?.description?.let { description ->
            val recordId = MediaDescriptionCompatReader(description).getRecordId()
            _parentCategory.getRecordById(recordId, true)
        }
    }

    /**
     * Checks only one of the two ids: when the main language's value reports u() as true, the
     * additional language is checked, otherwise the main one; false whenever _ttsManager is null.
     */
    private fun isLanguageSupportedByTts(mainLang: Int, additionalLang: Int): Boolean {
        val mainLangDef = p_2.n(mainLang)
        val additionalLangDef = p_2.n(additionalLang)
        if (mainLangDef.u()) {
            if (_ttsManager?.z()?.h(additionalLangDef) == true) {
                return true
            }
        } else {
            if (_ttsManager?.z()?.h(mainLangDef) == true) {
                return true
            }
        }
        return false
    }

    fun getItem(index: Int): MediaBrowserCompat.MediaItem? {
        return if(index in 0 until _items.size) {
            _items[index]
        } else null
    }

    /**
     * Null while _currentItem is -1.
     */
    fun getCurrentItem(): MediaBrowserCompat.MediaItem? {
        return _items.getOrNull(_currentItem)
    }

    /**
     * Clears the BY_AUTO_PLAY mark on the record of every item and saves each record, so a new
     * cycle starts with nothing marked.
     */
    private fun makeAllRecordsAsNotPlayed() {
        _items.forEach { mediaItem ->
            mediaItem.description?.let { mediaDescriptionCompat ->
                val recordId = MediaDescriptionCompatReader(mediaDescriptionCompat).getRecordId()
                _parentCategory.getRecordById(recordId, true)?.let { record ->
                    record.state.clearCheckedBy(IState.CheckedBy.BY_AUTO_PLAY)
                    record.state.save()
                }
            }
        }
    }

    private fun markRecordAsPlayed(currRecord: IRecord) {
        currRecord.state.setCheckedBy(IState.CheckedBy.BY_AUTO_PLAY)
        currRecord.state.save()
    }

    private fun registerTtsListener() {
        _ttsManager?.K(_ttsManagerListener, "TtsPlayerTAG")
    }

    /**
     * Runs on the default scope so it can wait for the loop to finish before it resets the index
     * and clears marks; without the join the loop could still advance or mark a record after the
     * reset. stopPlaying is then posted to the main scope.
     */
    private fun resetAndStopPlaying() {
        defaultScope.launch {
            _job?.cancelAndJoin()
            _currentItem = 0
            makeAllRecordsAsNotPlayed()
            mainScope.launch {
                stopPlaying()
            }
        }
    }

    /**
     * Only the R branch receives languageDef; the choice depends on u() of the word's own
     * language.
     */
    private fun speakWord(word: IWord,
                          languageDef: p_2) {
        if (word.language.u()) {
            _ttsManager?.R(word, languageDef, S2.b_2.PLAYER)
        } else {
            _ttsManager?.Q(word, S2.b_2.PLAYER)
        }
    }

    private fun startCountingUserStatistic() {
        if (_uniqueCountingId == null) {
            _uniqueCountingId = _entireDatabase.getUserStatistic().startCountingTime(TIME_TYPE.LEARNING,
                    _parentCategory.getLanguagePair())
        }
    }

    /**
     * Cancels any earlier loop and unregisters before registering, so the listener is registered
     * once under the tag.
     */
    private fun startPlaying() {
        _playing = true
        _job?.cancel()
        unregisterTtsListener()
        registerTtsListener()
        startCountingUserStatistic()
        _job = defaultScope.launch {
            // Ends when close sets -1, or when the job is cancelled at one of its suspension
            // points (delay or receive).
            while (_currentItem != -1) {
                mainScope.launch {
                    _listener?.onItemChanged(getCurrentItem())
                }
                getCurrentItem()?.let { mediaItem ->
                    val mediaDescriptionCompat = mediaItem.description
                    val mediaDescriptionCompatReader = MediaDescriptionCompatReader(mediaDescriptionCompat)
                    val mainLang = mediaDescriptionCompatReader.getFirstLanguageId()
                    val additionalLang = mediaDescriptionCompatReader.getSecondLanguageId()
                    if (isLanguageSupportedByTts(mainLang, additionalLang)) {
                        var firstSpoken = false
                        // The first-language word is spoken with the second language's value, and
                        // firstSpoken is set only when both the word and that value exist.
                        if (getCurrentFirstWord() != null) {
                            getSecondLanguage()?.let { languageDef ->
                                speakWord(getCurrentFirstWord()!!, languageDef)
                                firstSpoken = true
                            }
                        }
                        // With nothing spoken, the event starts as SPEAK_DONE and the wait is
                        // skipped; otherwise -1 forces at least one receive. For example, if
                        // LANGUAGE_CHANGED (2) arrives and then SPEAK_DONE (0), the loop receives
                        // twice.
                        var event = if (firstSpoken) -1 else SPEAK_DONE
                        while ((event != SPEAK_DONE && event != SPEAK_ERROR) && channelProducerScope.isActive) {
                            event = _eventChannel.receive()
                        }
                    }
                    // This pause runs even when the first word was not spoken.
                    delay(_gameSettings.playerReviewItPauseBetweenCards)
                    // The arguments are swapped so the check concerns the second word's side.
                    if (isLanguageSupportedByTts(additionalLang, mainLang)) {
                        var secondSpoken = false
                        if (getCurrentSecondWord() != null) {
                            getFirstLanguage()?.let { languageDef ->
                                speakWord(getCurrentSecondWord()!!, languageDef)
                                secondSpoken = true
                            }
                        }
                        var event = if (secondSpoken) -1 else SPEAK_DONE
                        while ((event != SPEAK_DONE && event != SPEAK_ERROR)  && channelProducerScope.isActive) {
                            event = _eventChannel.receive()
                        }
                    }
                    // Runs after both words, whether or not either was spoken.
                    getCurrentRecord()?.let { currRecord ->
                        markRecordAsPlayed(currRecord)
                        updateUserStatistic(currRecord)
                    }
                }
                // Posted without waiting; it acts only if close set -1 during this pass.
                mainScope.launch {
                    if (_currentItem == -1) {
                        stopPlaying()
                        _listener?.onItemChanged(getCurrentItem())
                    }
                }
                delay(_gameSettings.playerReviewItPause)
                // With 3 items at index 2, 3 is not less than 3, so the index wraps to 0 and all
                // marks are cleared, making the list repeat.
                if (_currentItem + 1 < _items.size) {
                    _currentItem++
                } else {
                    _currentItem = 0
                    makeAllRecordsAsNotPlayed()
                }
            }
        }
    }

    /**
     * Clears the id so the next startCountingUserStatistic opens a new count.
     */
    private fun stopCountingUserStatistic() {
        _uniqueCountingId?.let { _uniqueCountingId ->
            _entireDatabase.getUserStatistic().stopCountingTime(_uniqueCountingId)
        }
        _uniqueCountingId = null
    }

    /**
     * Leaves _currentItem as it is, so a later play resumes from the same item.
     */
    private fun stopPlaying() {
        _playing = false
        _job?.cancel()
        stopCountingUserStatistic()
        _listener?.onItemChanged(null)
        unregisterTtsListener()
        _ttsManager?.S()
    }

    private fun unregisterTtsListener() {
        _ttsManager?.V("TtsPlayerTAG")
    }

    private fun updateUserStatistic(currRecord: IRecord) {
        _entireDatabase.userStatistic.currentItem.setRecordState(currRecord, STATUS.LEARNING,
                _parentCategory.languagePair)
    }

    /**
     * Sets -1 before stopping so a loop pass that is still running exits at its next check; then
     * cancels both scopes and the event channel.
     */
    fun close() {
        _playing = false
        _currentItem = -1
        stopPlaying()
        unregisterTtsListener()
        defaultScope.cancel()
        channelProducerScope.cancel()
        _eventChannel.cancel()
    }

    /**
     * Reports _playing, which startPlaying sets to true and stopPlaying and close set to false.
     */
    fun getStatus(): Boolean = _playing

    fun pause() {
        stopPlaying()
    }

    /**
     * Normalizes the index first: -1 becomes 0 when items exist, and an index past the end becomes
     * 0, or -1 for an empty list, in which case the loop exits at once.
     */
    fun play() {
        _playing = false
        if (_currentItem == -1) {
            if (_items.isNotEmpty()) {
                _currentItem = 0
            }
        } else if (_currentItem >= _items.size) {
            _currentItem = if (_items.isEmpty()) {
                -1
            } else 0
        }
        startPlaying()
    }

    fun setEntireDatabase(entireDataBase: IEntireDataBase) {
        _entireDatabase = entireDataBase
    }

    /**
     * Starts at the first item whose description reports NOT_PLAYED; if there is none the index is
     * -1, which play turns into 0 for a non-empty list.
     */
    fun setItems(items: List<MediaBrowserCompat.MediaItem>) {
        _items.clear()
        _items.addAll(items)
        // Find first unplayed
        _currentItem = _items.indexOfFirst { mediaItem ->
            val mediaDescriptionCompat = mediaItem.description
            val mediaDescriptionCompatReader = MediaDescriptionCompatReader(mediaDescriptionCompat)
            mediaDescriptionCompatReader.getRecordStatus() == RecordStatus.NOT_PLAYED
        }
    }

    fun setListener(listener: Listener) {
        _listener = listener
    }

    fun setParentCategory(parentCategory: IBase) {
        _parentCategory = parentCategory
    }

    fun setTtsManager(ttsManager: c_2) {
        _ttsManager = ttsManager
    }

    /**
     * Unlike pause, this returns to the first item and clears every played mark.
     */
    fun stop() {
        resetAndStopPlaying()
    }

    /**
     * -1 is used in startPlaying as the code for no event received yet, so it must stay distinct
     * from these values.
     */
    companion object {
        // Events sent through _eventChannel by the TTS listener
        private const val SPEAK_DONE = 0
        private const val SPEAK_ERROR = 1
        private const val LANGUAGE_CHANGED = 2
    }
}
