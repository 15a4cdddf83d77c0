/*
 * Reads a list of media items aloud in an endless loop: for each item it speaks the record's word
 * in the item's first language, pauses, then speaks the word in its second language. The TTS
 * callbacks are turned into integer events on a channel, and the playback coroutine waits on that
 * channel between words. After each item the record is flagged as auto-played and the learning
 * statistic is updated, then the index moves on, wrapping to the start. setEntireDatabase and
 * setParentCategory must be called before play, because the loop reads both lateinit fields;
 * setTtsManager must be called too, or every language counts as unsupported and nothing is spoken.
 */
package com.syladex.fc.presentation.features.games.player.service

import android.support.v4.media.MediaBrowserCompat
import com.syladex.core.languages.LanguageType as Language
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import com.syladex.core.languages.LanguageType as SpeakerLanguage
import app.tts.TtsManager
import app.tts.WarmUpTask
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.presentation.features.games.player.enums.RecordStatus
import com.syladex.fc.presentation.features.games.player.media.MediaDescriptionCompatReader
import com.syladex.fc.services.billing.BillingService
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.userstatistic.sqlite.enums.STATUS
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE
import observers.ListenerEntry
import tts.TtsSettingsMode
import app.tts.listener.TtsManagerListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import tts.data.TtsVoice

class TtsPlayer(private val _gameSettings: GameSettings, private val _billingService: BillingService) {
    private val _items = ArrayList<MediaBrowserCompat.MediaItem>()
    /**
     * Index into _items, or -1 for no current item; the playback loop stops as soon as it reads
     * -1.
     */
    private var _currentItem: Int = -1

    // Events: 0 = speaking done or skipped, 1 = speaking error, 2 = language changed
    private var _eventChannel = Channel<Int>(Channel.UNLIMITED)

    /**
     * Both lateinit fields throw UninitializedPropertyAccessException if they are read before
     * their setter has run.
     */
    private lateinit var _entireDatabase: IEntireDataBase
    private lateinit var _parentCategory: IBase

    /**
     * True from startPlaying until stopPlaying or close; exposed through status.
     */
    private var _playing: Boolean = false
    /**
     * The running playback loop; it is cancelled before a new one starts, so only one loop runs at
     * a time.
     */
    private var _job: Job? = null

    val currentItem get() = _items.getOrNull(_currentItem)

    private var _listener: Listener? = null

    private var _ttsManager: TtsManager? = null

    /**
     * Holds the id from startCountingTime while the time is being counted; because it is non-null,
     * a second start does not open another interval.
     */
    private var _uniqueCountingId: String? = null

    /**
     * Cancelling this scope in close also makes the word-waiting loops end, since they check its
     * isActive.
     */
    private val channelProducerScope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private val defaultScope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Listener callbacks from the playback loop are posted here so that they run on the main
     * thread.
     */
    private val mainScope: CoroutineScope = MainScope()

    interface Listener {
        fun onItemChanged(item: MediaBrowserCompat.MediaItem?)
    }

    /**
     * Returns null instead of throwing for an index outside 0 until size.
     */
    fun getItem(index: Int): MediaBrowserCompat.MediaItem? {
        return if (index < 0 || index >= _items.size) {
            null
        } else {
            _items[index]
        }
    }

    val status
        get() = _playing

    /**
     * Registered with the tag "TtsPlayerTAG", which unregisterTtsListener uses to remove every
     * copy of it.
     */
    private val _ttsManagerListener =
        object : TtsManagerListener {
            override fun onSpeakerInited(manager: TtsManager, success: Boolean) {}

            override fun onSpeakerClosed(manager: TtsManager) {}

            override fun onLanguageChanged(
                manager: TtsManager,
                language: SpeakerLanguage?,
            ) {
                // Event 2 does not end a wait, because the waiting loops only stop on 0 or 1.
                channelProducerScope.launch { _eventChannel.trySend(2) }
            }

            override fun onVoiceChanged(
                manager: TtsManager,
                voice: TtsVoice?,
            ) {
            }

            override fun onSpeakDone(
                manager: TtsManager,
                utteranceId: String?,
            ) {
                channelProducerScope.launch { _eventChannel.trySend(0) }
            }

            override fun onSpeakError(
                manager: TtsManager,
                utteranceId: String?,
                errorCode: Int,
            ) {
                channelProducerScope.launch { _eventChannel.trySend(1) }
            }

            override fun onSpeakStart(
                manager: TtsManager,
                utteranceId: String?,
            ) {
            }

            override fun onSpeakSkipped(
                manager: TtsManager,
                utteranceId: String?,
            ) {
                channelProducerScope.launch { _eventChannel.trySend(0) }
            }

            override fun onSpeakInterrupted(
                manager: TtsManager,
                utteranceId: String?,
            ) {
            }
        }

    /**
     * The item's first language can match either side of the record, so both words are checked by
     * language id; returns null when neither word is in that language.
     */
    private fun getCurrentFirstWord(): IWord? {
        val currentRecord = getCurrentRecord()
        if (currentRecord != null) {
            val item = _items.getOrNull(_currentItem)
            if (item != null) {
                val reader = MediaDescriptionCompatReader(item.description)
                val firstLanguageId = reader.firstLanguageId
                val list = listOf(currentRecord.getWord(LanguageSide.FIRST), currentRecord.getWord(LanguageSide.SECOND))
                val firstWord = list.firstOrNull { (it.language as Language).id == firstLanguageId }
                return firstWord
            }
        }
        return null
    }

    private fun getCurrentRecord(): IRecord? {
        val item = _items.getOrNull(_currentItem)
        if (item != null) {
            val reader = MediaDescriptionCompatReader(item.description)
            val recordId = reader.recordId
            return _parentCategory.getRecordById(recordId, true)
        }
        return null
    }

    /**
     * Mirrors getCurrentFirstWord, but matches the item's second language id.
     */
    private fun getCurrentSecondWord(): IWord? {
        val currentRecord = getCurrentRecord()
        if (currentRecord != null) {
            val item = _items.getOrNull(_currentItem)
            if (item != null) {
                val reader = MediaDescriptionCompatReader(item.description)
                val secondLanguageId = reader.secondLanguageId
                val list = listOf(currentRecord.getWord(LanguageSide.FIRST), currentRecord.getWord(LanguageSide.SECOND))
                val secondWord = list.firstOrNull { (it.language as Language).id == secondLanguageId }
                return secondWord
            }
        }
        return null
    }

    private fun getFirstLanguage(): Language? {
        val item = _items.getOrNull(_currentItem)
        if (item != null) {
            val reader = MediaDescriptionCompatReader(item.description)
            val firstLanguageId = reader.firstLanguageId
            return Language.fromId(firstLanguageId)
        }
        return null
    }

    private fun getSecondLanguage(): Language? {
        val item = _items.getOrNull(_currentItem)
        if (item != null) {
            val reader = MediaDescriptionCompatReader(item.description)
            val secondLanguageId = reader.secondLanguageId
            return Language.fromId(secondLanguageId)
        }
        return null
    }

    /**
     * A source language that needs a partner is spoken together with that partner, so support is
     * checked for the partner language instead. The result is false when there is no manager or no
     * current settings.
     */
    private fun isLanguageSupportedByTts(
        srcLanguageId: Int,
        secondLanguageId: Int,
    ): Boolean {
        val srcLanguage = Language.findById(srcLanguageId)
        val secondLanguage = Language.findById(secondLanguageId)
        return if (srcLanguage.needsPartner()) {
            _ttsManager?.currentSettings?.isLanguageSupported(secondLanguage!!) ?: false
        } else {
            _ttsManager?.currentSettings?.isLanguageSupported(srcLanguage) ?: false
        }
    }

    /**
     * Clears the auto-play flag on the record behind every item and saves each one; this runs on
     * every wrap-around and on reset.
     */
    private fun makeAllRecordsAsNotPlayed() {
        _items.forEach { item ->
            val reader = MediaDescriptionCompatReader(item.description)
            val recordId = reader.recordId
            val record = _parentCategory.getRecordById(recordId, true)
            if (record != null) {
                record.state.clearCheckedBy(IState.CheckedBy.BY_AUTO_PLAY)
                record.state.save()
            }
        }
    }

    private fun markRecordAsPlayed(record: IRecord) {
        record.state.setCheckedBy(IState.CheckedBy.BY_AUTO_PLAY)
        record.state.save()
    }

    private fun registerTtsListener() {
        _ttsManager?.let { manager ->
            manager.listeners.items.add(ListenerEntry(_ttsManagerListener, "TtsPlayerTAG"))
        }
    }

    /**
     * Sets the index to 0 rather than -1, so the next play starts from the first item and does not
     * stop at once.
     */
    private fun resetAndStopPlaying() {
        _job?.cancel()
        _currentItem = 0
        makeAllRecordsAsNotPlayed()
        stopPlaying()
    }

    /**
     * A word whose language needs a partner is spoken with a sample in the partner language; the
     * premium flag is passed on every call.
     */
    private fun speakWord(
        word: IWord,
        secondLanguage: Language,
    ) {
        val srcLanguage = word.language as Language
        if (srcLanguage.needsPartner()) {
            _ttsManager?.speakWordWithSample(word, secondLanguage, TtsSettingsMode.PLAYER, _billingService.isPremium())
        } else {
            _ttsManager?.speakWord(word, TtsSettingsMode.PLAYER, _billingService.isPremium())
        }
    }

    private fun startCountingUserStatistic() {
        if (_uniqueCountingId == null) {
            _uniqueCountingId = _entireDatabase.userStatistic.startCountingTime(TIME_TYPE.LEARNING, _parentCategory.languagePair)
        }
    }

    /**
     * Unregistering before registering keeps a single copy of the listener when playback is
     * restarted.
     */
    private fun startPlaying() {
        _playing = true
        _job?.cancel()
        unregisterTtsListener()
        registerTtsListener()
        startCountingUserStatistic()
        _job =
            defaultScope.launch {
                do {
                    // close sets the index to -1, and the loop ends here on its next pass.
                    if (_currentItem == -1) {
                        break
                    }
                    mainScope.launch {
                        _listener?.onItemChanged(currentItem)
                    }
                    if (currentItem != null) {
                        val reader = MediaDescriptionCompatReader(currentItem!!.description)
                        if (isLanguageSupportedByTts(reader.firstLanguageId, reader.secondLanguageId)) {
                            var firstSpoken = false
                            if (getCurrentFirstWord() != null && getSecondLanguage() != null) {
                                speakWord(getCurrentFirstWord()!!, getSecondLanguage()!!)
                                firstSpoken = true
                            }
                            // Wait until the word is spoken or failed
                            var event = if (firstSpoken) -1 else 0
                            while (event != 0 && event != 1 && channelProducerScope.isActive) {
                                event = _eventChannel.receive()
                            }
                        }
                        // This pause comes before the second word even when the first word was not
                        // spoken.
                        delay(_gameSettings.playerReviewItPauseBetweenCards.toLong())
                        // The arguments are swapped, so the second language is checked as the
                        // source and the first as its partner.
                        if (isLanguageSupportedByTts(reader.secondLanguageId, reader.firstLanguageId)) {
                            var secondSpoken = false
                            if (getCurrentSecondWord() != null && getFirstLanguage() != null) {
                                speakWord(getCurrentSecondWord()!!, getFirstLanguage()!!)
                                secondSpoken = true
                            }
                            var event = if (secondSpoken) -1 else 0
                            while (event != 0 && event != 1 && channelProducerScope.isActive) {
                                event = _eventChannel.receive()
                            }
                        }
                        val currentRecord = getCurrentRecord()
                        if (currentRecord != null) {
                            markRecordAsPlayed(currentRecord)
                            updateUserStatistic(currentRecord)
                        }
                    }
                    // Runs later on the main thread and checks the index at that point, so it
                    // stops playback when close has run in the meantime.
                    mainScope.launch {
                        if (_currentItem == -1) {
                            stopPlaying()
                            _listener?.onItemChanged(currentItem)
                        }
                    }
                    delay(_gameSettings.playerReviewItPause.toLong())
                    // Moves to the next item or wraps to the start and clears all play flags; for
                    // example, with 3 items the index goes from 2 back to 0.
                    if (_currentItem + 1 < _items.size) {
                        _currentItem += 1
                    } else {
                        _currentItem = 0
                        makeAllRecordsAsNotPlayed()
                    }
                } while (true)
            }
    }

    /**
     * The id is cleared even when no interval was open, so the next start always opens a new one.
     */
    private fun stopCountingUserStatistic() {
        if (_uniqueCountingId != null) {
            _entireDatabase.userStatistic.stopCountingTime(_uniqueCountingId!!)
        }
        _uniqueCountingId = null
    }

    /**
     * The listener is called directly on the calling thread here, not through mainScope. Clearing
     * the speech queue drops any words still waiting, and a WarmUpTask is then launched on the
     * manager's own scope.
     */
    internal fun stopPlaying() {
        _playing = false
        _job?.cancel()
        stopCountingUserStatistic()
        _listener?.onItemChanged(null)
        unregisterTtsListener()
        if (_ttsManager != null) {
            _ttsManager!!.speechQueue.clear()
            _ttsManager!!.scope.launch(block = WarmUpTask(_ttsManager!!, null, 2))
        }
    }

    private fun unregisterTtsListener() {
        _ttsManager?.let { manager ->
            manager.listeners.items.removeAll { it.tag == "TtsPlayerTAG" }
        }
    }

    private fun updateUserStatistic(record: IRecord) {
        _entireDatabase.userStatistic.currentItem.setRecordState(
            record,
            STATUS.LEARNING,
            _parentCategory.languagePair,
        )
    }

    /**
     * The scopes are cancelled and the channel is closed after stopPlaying, so coroutines launched
     * on those scopes afterwards do not run and a later play would not restart the loop.
     */
    fun close() {
        _playing = false
        _currentItem = -1

        stopPlaying()
        unregisterTtsListener()

        defaultScope.cancel()
        channelProducerScope.cancel()

        _eventChannel.close()
    }

    fun pause() {
        stopPlaying()
    }

    /**
     * Brings the index back into range before the loop starts. With items, an index of -1 becomes
     * 0; an index past the end (for example 7 when there are 5 items) becomes 0; with no items it
     * becomes -1, and the loop exits at once.
     */
    fun play() {
        _playing = false
        if (_currentItem == -1) {
            if (_items.isNotEmpty()) {
                _currentItem = 0
            }
        } else if (_currentItem >= _items.size) {
            _currentItem = if (_items.isEmpty()) -1 else 0
        }

        startPlaying()
    }

    fun resetAndStop() {
        resetAndStopPlaying()
    }

    fun setEntireDatabase(entireDataBase: IEntireDataBase) {
        this._entireDatabase = entireDataBase
    }

    /**
     * Starts at the first item whose status is NOT_PLAYED; if every item was played, indexOfFirst
     * gives -1 and play then moves the index to 0.
     */
    fun setItems(items: List<MediaBrowserCompat.MediaItem>) {
        _items.clear()
        _items.addAll(items)

        var startIndex = _items.indexOfFirst { item ->
            val reader = MediaDescriptionCompatReader(item.description)
            reader.recordStatus == RecordStatus.NOT_PLAYED
        }
        _currentItem = startIndex
    }

    fun setListener(listener: Listener) {
        _listener = listener
    }

    fun setParentCategory(parentCategory: IBase) {
        _parentCategory = parentCategory
    }

    /**
     * Setting the manager does not attach the listener; startPlaying does that on each start.
     */
    fun setTtsManager(ttsManager: TtsManager) {
        _ttsManager = ttsManager
    }
}
