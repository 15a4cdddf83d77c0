/*
 * Drives the player screen from playback-service callbacks and model updates, exposing observable
 * properties for the current word, word count, control-button pane, hide flag, category caption
 * and exit request. attach must run before start, stop, button presses, touches or the
 * TTS-settings callback, since they all use the lateinit connector. The connector listener turns
 * loaded media items into model records and maps playback states to play or pause button sets. The
 * subscriptions made in onInit feed model changes back into the properties.
 * startControlButtonsTimer schedules a one-shot Timer whose task hides the pane, and play and
 * pause transitions cancel it.
 */
package com.syladex.fc.presentation.features.games.player.activity.viewmodels

import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.util2.Logger
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.data.models.PlayerModel
import com.syladex.fc.presentation.features.games.player.activity.enums.ControlButtonType
import com.syladex.fc.presentation.features.games.player.enums.PlayerState
import com.syladex.fc.presentation.features.games.player.enums.RecordStatus
import com.syladex.fc.presentation.features.games.player.media.MediaDescriptionCompatReader
import com.syladex.fc.presentation.features.games.player.media.MediaMetadataCompatReader
import com.syladex.fc.presentation.features.games.player.media.PlaybackStateCompatReader
import com.syladex.fc.presentation.mediators.TtsSettingsMediator
import com.syladex.fc.statistic.sqlite.IState
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlayerActivityViewModel(playerModel: PlayerModel,
                              ttsSettingsMediator: TtsSettingsMediator,
                              log: Logger,
                              parentCoroutineScope: CoroutineScope)
       : ViewModel(parentCoroutineScope)
{
    /**
     * Set only by attach; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var _connector: PlayerServiceConnector
    private val _log = log
    /**
     * Timer and task of the pending auto-hide; both are null when none is scheduled and are
     * cleared together by stopControlButtonTimer.
     */
    private var _timerTask : TimerTask? = null
    private var _timer : Timer? = null
    private val _model = playerModel
    private val _ttsSettingsMediator = ttsSettingsMediator

    /**
     * -1 until the first records or index update arrives; onCurrentIndexUpdate clamps negative
     * indexes to 0.
     */
    val currentWord      = LiveProperty<Int>(scope, -1)
    val maxWords         = LiveProperty<Int>(scope, -1)
    val controlButtonVisibility = LiveProperty<Boolean>(scope, false)
    val controlButtons   = LiveProperty<List<ControlButtonType>>(scope, emptyList())
    val hideCurrentRecord   = LiveProperty<Boolean>(scope, false)
    val updateCategoryName = SignalProperty<String>(scope)
    val exitSignal = LiveProperty<Boolean>(scope, false)

    /**
     * A new listener object is created on each attach call.
     */
    private fun createPlayerServiceListener(): PlayerServiceConnector.Listener {
        return object : PlayerServiceConnector.Listener() {
            override fun onItemLoaded(items: List<MediaDescriptionCompatReader>) {
                val resultList = mutableListOf<IRecord>()
                // -1 when every item has already been played.
                var indexNext = items.indexOfFirst { it.recordStatus == RecordStatus.NOT_PLAYED }
                // Throws if no category is selected, because of the !! assertion.
                val currentCategory = _model.currentCategory.value!! as IBase
                // First item whose record exists and is not checked by auto-play; -1 if there is
                // none.
                var indexLast = items.indexOfFirst {
                    val currentRecord = currentCategory.getRecordById(it.recordId, true)
                    currentRecord != null &&
                            !currentRecord.state.getCheckedBy(IState.CheckedBy.BY_AUTO_PLAY)
                }

                // Results keep item order, so list positions match the media item indexes later
                // passed to onUpdateItem.
                for (item in items) {
                    val currentRecord = currentCategory.getRecordById(item.recordId, true)
                    resultList.add(currentRecord)
                }
                // start from whichever comes later: the first unplayed or the first not auto-played record
                if (indexNext < indexLast)
                    // Example: indexNext 2 and indexLast 5 give 5; indexLast -1 leaves indexNext
                    // unchanged, and if both are -1 the start index is -1.
                    indexNext = indexLast

                _model.setRecords(resultList, indexNext)
                _model.setCurrentRecord(indexNext)
            }

            override fun onUpdateItem(itemData: MediaMetadataCompatReader) {
                // recordIndex is a position in the list set by onItemLoaded.
                _model.setCurrentRecord(itemData.recordIndex)
            }

            override fun onUpdatePlaybackState(state: PlaybackStateCompatReader) {
                when (state.state) {
                    PlayerState.PLAYING -> gotoPlayState()
                    PlayerState.PAUSED -> gotoPauseState()
                    // Stopped is shown like paused, offering only the play button.
                    PlayerState.STOPPED -> gotoPauseState()
                    // Cancel raises exitSignal; any other state leaves the UI unchanged.
                    PlayerState.CANCEL -> exitFromPlayer()
                    else -> {}
                }
            }
        }
    }

    private fun exitFromPlayer() {
        exitSignal.value = true
    }

    /**
     * Shows the pane and cancels any auto-hide, so the play button stays visible until a touch or
     * a play state.
     */
    private fun gotoPauseState() {
        if (!controlButtonVisibility.value)
            controlButtonVisibility.value = true
        stopControlButtonTimer()
        controlButtons.value = listOf(ControlButtonType.PLAY_BUTTON)
    }

    /**
     * Sets pause and reset as the buttons, then hides the pane and cancels any pending auto-hide.
     */
    private fun gotoPlayState() {
        controlButtons.value = listOf(ControlButtonType.PAUSE_BUTTON, ControlButtonType.RESET_BUTTON)
        hideControlButtonPane()
    }

    internal fun hideControlButtonPane() {
        controlButtonVisibility.value = false
        stopControlButtonTimer()
    }

    private fun onCurrentIndexUpdate(index: Int) {
        // Example: index -1 shows 0 and skips the hide-flag update, while index 3 shows 3 and
        // refreshes the flag.
        currentWord.value = if(index >= 0) index else 0
        if(index >= 0)
            updateCurrentRecordHideIndex()
    }

    private fun onRecordsUpdate(recordsInfo: PlayerModel.RecordsInfo) {
        // The word count is the records list size, and the caption is refreshed on every records
        // change.
        maxWords.value = recordsInfo.records.size
        onCurrentIndexUpdate(recordsInfo.currentIndex)
        tryUpdateCaptionName()
    }

    private fun showControlButtonPane() {
        controlButtonVisibility.value = true
        startControlButtonsTimer()
        controlButtons.value = listOf(ControlButtonType.PAUSE_BUTTON, ControlButtonType.RESET_BUTTON)
    }

    private fun startControlButtonsTimer() {
        // Cancels any earlier timer so that only one auto-hide is pending.
        stopControlButtonTimer()
        // The false argument makes this a non-daemon timer thread.
        val timer = Timer(CONTROL_BUTTON_TIMER_NAME, false)
        val timerTask = object : TimerTask() {
            override fun run() {
                // The task runs on the Timer thread, so property changes are posted to the main
                // dispatcher.
                scope.launch(Dispatchers.Main) {
                    stopControlButtonTimer()
                    hideControlButtonPane()
                }
            }
        }
        // Fires once after CONTROL_BUTTON_TIMER_DELAY milliseconds.
        timer.schedule(timerTask, CONTROL_BUTTON_TIMER_DELAY)
        _timerTask = timerTask
        _timer = timer
    }

    internal fun stopControlButtonTimer() {
        // Cancelling both drops the pending task and ends the timer's thread.
        _timerTask?.cancel()
        _timerTask = null
        _timer?.cancel()
        _timer = null
    }

    private fun tryUpdateCaptionName() {
        val currentCategory = _model.currentCategory.value as IBase?
        val currentDirection = _model.currentLanguageDirection.value as Boolean

        // With no category selected, no caption signal is sent.
        currentCategory?.let {
            // The name is taken in the language that FIRST maps to for the current direction.
            val name = it.getName(LanguageSide.FIRST.getType(currentDirection))
            updateCategoryName.signal(name)
        }
    }

    private fun updateCurrentRecordHideIndex()
    {
        _model.getCurrentRecord()?.let {
            // Only EXCLUDED_FROM_LEARNING hides the record; NORMAL or null shows it. Nothing
            // changes when there is no current record.
            hideCurrentRecord.value = it.state.extraStatus == IState.ExtraStatus.EXCLUDED_FROM_LEARNING
        }
    }

    private fun updateTtsManagerAfterSettings() {
        // Called from the TTS-languages-tuned subscription.
        _connector.updateTtsManager()
    }

    fun attach(connector: PlayerServiceConnector) {
        _connector = connector
        connector.addListener(createPlayerServiceListener())
    }

    /**
     * Each press sends the command to the service and updates the buttons at once, without waiting
     * for a playback-state callback.
     */
    fun onControlButtonPressed(controlButtonType: ControlButtonType) {
        when (controlButtonType) {
            ControlButtonType.PLAY_BUTTON -> {
                _connector.play()
                gotoPlayState()
            }
            ControlButtonType.PAUSE_BUTTON -> {
                _connector.pause()
                gotoPauseState()
            }
            ControlButtonType.RESET_BUTTON -> {
                _connector.reset()
                // After a reset, only the play button is offered.
                gotoPauseState()
            }
        }
    }

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    override fun onInit() {
        add(_model.records.subscribe( { onRecordsUpdate(it) }, scope  ))
        add(_model.currentRecordIndex.subscribe( { onCurrentIndexUpdate(it) }, scope  ))
        add(_ttsSettingsMediator.signalTtsLanguagesTuned.subscribe( { updateTtsManagerAfterSettings() }, scope ))
    }

    override fun onReset() {
        // Stops the auto-hide so that no task fires after teardown.
        stopControlButtonTimer()
    }

    fun onSwitchCurrentRecordHideIndex() {
        _model.getCurrentRecord()?.let {
            // Cycle: null becomes NORMAL, NORMAL becomes EXCLUDED_FROM_LEARNING, and
            // EXCLUDED_FROM_LEARNING returns to NORMAL. The state is saved before the hide flag is
            // recomputed.
            it.state.extraStatus = when (it.state.extraStatus) {
                null -> IState.ExtraStatus.NORMAL
                IState.ExtraStatus.NORMAL -> IState.ExtraStatus.EXCLUDED_FROM_LEARNING
                IState.ExtraStatus.EXCLUDED_FROM_LEARNING -> IState.ExtraStatus.NORMAL
            }
            it.state.save()
            updateCurrentRecordHideIndex()
        }
    }

    /**
     * A touch while the pane is visible hides it and resumes a stopped or paused player. A touch
     * while it is hidden shows the pane and pauses playback, which ends with only the play button
     * shown.
     */
    fun onTouchEvent() {
        if (controlButtonVisibility.value) {
            hideControlButtonPane()
            val playerState = _connector.getState()
            if ((playerState == PlayerState.STOPPED) ||
                (playerState == PlayerState.PAUSED))
                onControlButtonPressed(ControlButtonType.PLAY_BUTTON)
        } else {
            showControlButtonPane()
            onControlButtonPressed(ControlButtonType.PAUSE_BUTTON)
        }
    }
    /**
     * Like stop, this requires attach to have run first.
     */
    fun start() {
        _connector.connectToServer()
    }

    fun stop() {
        _connector.disconnect()
    }
}
