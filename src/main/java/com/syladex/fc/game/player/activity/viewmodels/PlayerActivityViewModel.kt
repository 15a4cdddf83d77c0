/*
 * Drives the player screen's state: it turns callbacks from a player service connector and updates
 * from PlayerModel into live properties for the view, and turns the view's touches and button
 * presses into connector commands. Call attach before onCreate and start, because the connector
 * field is set only there. Playback state callbacks and button presses both go through
 * gotoPauseState and gotoPlayState, which decide which control buttons are listed and whether the
 * pane is shown. A single Timer hides the pane after a delay, and it is cancelled whenever the
 * pane is hidden, paused or reset.
 */
package com.syladex.fc.game.player.activity.viewmodels

import W4.K_2
import W4.Z_2
import W4.g_2

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.dialogfragments.mediators.TtsSettingsMediator
import com.syladex.fc.game.player.activity.enums.ControlButtonType
import com.syladex.fc.game.player.activity.models.PlayerModel
import com.syladex.fc.game.player.enums.PlayerState
import com.syladex.fc.game.player.enums.RecordStatus
import com.syladex.fc.game.player.media.MediaDescriptionCompatReader
import com.syladex.fc.game.player.media.MediaMetadataCompatReader
import com.syladex.fc.game.player.media.PlaybackStateCompatReader
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.SignalProperty
import com.syladex.fc.statistic.sqlite.IState

import java.util.Timer
import java.util.TimerTask

import app.util2.Logger as c_2
import q3.q_2

import z2.j_2

/**
 * Delay in milliseconds before an opened control pane hides itself.
 */
const val CONTROL_BUTTON_TIMER_DELAY = 3000L
const val CONTROL_BUTTON_TIMER_NAME = "ControlButtonsTimer"

class PlayerActivityViewModel
    (
        playerModel : PlayerModel,
        ttsSettingsMediator : TtsSettingsMediator,
        log : c_2,
        parentCoroutineScope : K_2
) : ViewModel(parentCoroutineScope) {
    // Set only by attach, so any connector call made before attach throws
    // UninitializedPropertyAccessException.
    private lateinit var _connector : PlayerServiceConnector
    private val _log : c_2 = log

    // Holds the pending auto-hide task together with its Timer, so both can be cancelled; both are
    // null when no hide is scheduled.
    private var _timerTask : TimerTask? = null
    private var _timer : Timer? = null
    private val _model : PlayerModel = playerModel
    private val _ttsSettingsMediator : TtsSettingsMediator = ttsSettingsMediator

    // Both counters start at -1 until the model reports an index or a record list.
    val currentWord : LiveProperty<Int> = LiveProperty(_scope, -1)
    val maxWords : LiveProperty<Int> = LiveProperty(_scope, -1)
    val controlButtonVisibility : LiveProperty<Boolean> = LiveProperty(_scope, false)
    val controlButtons : LiveProperty<List<ControlButtonType>> = LiveProperty(_scope, q_2.j())
    // True when the current record's extra status is EXCLUDED_FROM_LEARNING.
    val hideCurrentRecord : LiveProperty<Boolean> = LiveProperty(_scope, false)

    val updateCategoryName : SignalProperty<String> = SignalProperty(_scope)

    val exitSignal : LiveProperty<Boolean> = LiveProperty(_scope, false)

    // Each call registers one more listener, so calling this twice would deliver every callback
    // twice.
    fun attach(connector : PlayerServiceConnector) {
        _connector = connector
        _connector.addListener(createPlayerServiceListener())
    }

    fun onCreate() {
        this.init()
    }

    fun onDestroy() {
        this.reset()
    }

    fun start() {
        _connector.connectToServer()
    }

    fun stop() {
        _connector.disconnect()
    }

    // Registers subscriptions through add, for the records list, the current index and the TTS
    // language signal.
    override fun onInit() {
        this.add(_model.records.subscribe({ this.onRecordsUpdate(it) }, _scope))
        this.add(_model.currentRecordIndex.subscribe({ this.onCurrentIndexUpdate(it) }, _scope))
        this.add(_ttsSettingsMediator.signalTtsLanguagesTuned.subscribe({ updateTtsManagerAfterSettings() }, _scope))
    }

    // Cancels any pending auto-hide, so the timer cannot fire after the view model is reset.
    override fun onReset() {
        stopControlButtonTimer()
    }

    private fun createPlayerServiceListener() : PlayerServiceConnector.Listener {
        return object : PlayerServiceConnector.Listener() {
            override fun onUpdateItem(itemData: MediaMetadataCompatReader) {
                _model.setCurrentRecord(itemData.recordIndex)
            }

            /**
             * PAUSED and STOPPED show the same paused controls, CANCEL closes the player, and any
             * other state is ignored.
             */
            override fun onUpdatePlaybackState(state: PlaybackStateCompatReader) {
                when (state.state) {
                    PlayerState.PAUSED -> gotoPauseState()
                    PlayerState.STOPPED -> gotoPauseState()
                    PlayerState.PLAYING -> gotoPlayState()
                    PlayerState.CANCEL -> exitFromPlayer()
                    else -> { }

                }
            }

            /**
             * Rebuilds the model's record list from the loaded items and picks the index where
             * playback should resume.
             */
            override fun onItemLoaded(items: List<MediaDescriptionCompatReader>) {
                val list : MutableList<IRecord> = ArrayList<IRecord>()
                var notPassedIndex : Int = -1

                run {
                    var index = 0
                    for (item in items) {
                        if (item.recordStatus == RecordStatus.NOT_PLAYED) {
                            notPassedIndex = index
                            break
                        }
                        ++index
                    }
                }

                // Throws if no category is selected when the items arrive.
                val category : IBase = _model.currentCategory.value!!

                var unhiddenIndex : Int = -1
                run {
                    var index = 0
                    for (item in items) {
                        // An item counts here only if its record is found and its state is not
                        // checked BY_AUTO_PLAY; if no item qualifies, unhiddenIndex stays -1.
                        val record : IRecord? = category.getRecordById(item.recordId, true)
                        if (record == null || record.state.getCheckedBy(IState.CheckedBy.BY_AUTO_PLAY)) {
                            ++index
                            continue
                        }

                        unhiddenIndex = index
                        break
                    }
                }

                for (item in items) {
                    // Items whose record no longer exists are skipped, as in the loop above.
                    val record : IRecord = category.getRecordById(item.recordId, true) ?: continue
                    list.add(record)
                }

                // Start from the later of the first unplayed and the first not auto-play-checked record
                val newStartingIndex : Int =
                    if (notPassedIndex < unhiddenIndex)
                        unhiddenIndex
                    else
                        notPassedIndex


                _model.setRecords(list, newStartingIndex)
            }

        }
    }

    // Sends the command and then updates the controls at once, without waiting for the service's
    // state callback, which later reapplies the same state.
    fun onControlButtonPressed(controlButtonType: ControlButtonType) {
        when(controlButtonType)  {
            ControlButtonType.PAUSE_BUTTON -> {
                _connector.pause()
                gotoPauseState()
            }
            ControlButtonType.PLAY_BUTTON -> {
                _connector.play()
                gotoPlayState()
            }
            ControlButtonType.RESET_BUTTON -> {
                _connector.reset()
                gotoPauseState()
            }
        }
    }

    // Toggles the pane. If the pane is hidden, showing it starts the timer, but the PAUSE press
    // that follows goes through gotoPauseState, which cancels that timer and leaves only PLAY. So
    // the pane stays open with no auto-hide. If the pane is shown, it is hidden, and playback
    // resumes only when the service reports STOPPED or PAUSED.
    fun onTouchEvent() {
        if (controlButtonVisibility.value) {
            hideControlButtonPane()
            val state : PlayerState? = _connector.getState()
            if (state == PlayerState.STOPPED || state == PlayerState.PAUSED)
                onControlButtonPressed(ControlButtonType.PLAY_BUTTON)
        }
        else {
            showControlButtonPane()
            onControlButtonPressed(ControlButtonType.PAUSE_BUTTON)
        }
    }

    // The paused pane stays open with no timer until the user acts.
    private fun gotoPauseState() {
        if (controlButtonVisibility.value == false)
            controlButtonVisibility.setValue(true)

        stopControlButtonTimer()
        controlButtons.setValue(
            q_2.e(
                ControlButtonType.PLAY_BUTTON
            )
        )
    }

    // Sets the buttons before hiding, so the next time the pane opens during playback it already
    // lists PAUSE and RESET.
    private fun gotoPlayState() {
        controlButtons.setValue(
            q_2.m(
                ControlButtonType.PAUSE_BUTTON,
                ControlButtonType.RESET_BUTTON
            )
        )

        hideControlButtonPane()
    }

    private fun exitFromPlayer() {
        exitSignal.setValue(true)
    }

    private fun onRecordsUpdate(recordsInfo: PlayerModel.RecordsInfo) {
        maxWords.setValue(recordsInfo.records.size)
        tryUpdateCaptionName()
    }

    // A negative index is shown as 0 (for example, -1 becomes 0), and the hide flag is not
    // refreshed for it.
    private fun onCurrentIndexUpdate(index: Int) {
        currentWord.setValue(if (index >= 0) index else 0)

        if (index >= 0)
            updateCurrentRecordHideIndex()
    }

    internal fun hideControlButtonPane() {
        controlButtonVisibility.setValue(false)
        stopControlButtonTimer()
    }

    private fun showControlButtonPane() {
        controlButtonVisibility.setValue(true)
        startControlButtonsTimer()
        controlButtons.setValue(
            q_2.m(
                ControlButtonType.PAUSE_BUTTON,
                ControlButtonType.RESET_BUTTON
            )
        )
    }

    // Stops any earlier timer first, so at most one hide is pending.
    private fun startControlButtonsTimer() {
        stopControlButtonTimer()

        // A new Timer is created on every start. The timer and its task are kept, so
        // stopControlButtonTimer cancels both.
        val timer = Timer(CONTROL_BUTTON_TIMER_NAME, false)
        val task = object : TimerTask() {
            override fun run() {
                // The task runs on the Timer's own thread, so the hide is passed through g_2.d
                // with _scope rather than run directly there.
                g_2.d(_scope, Z_2.c()) {
                    stopControlButtonTimer()
                    hideControlButtonPane()
                }
            }
        }

        timer.schedule(task, CONTROL_BUTTON_TIMER_DELAY)
        _timerTask = task
        _timer = timer
    }

    // Does nothing when no timer is scheduled, so the many callers can invoke it unconditionally.
    internal fun stopControlButtonTimer() {
        _timerTask?.cancel()
        _timerTask = null
        _timer?.cancel()
        _timer = null
    }

    // Sends no signal while no category is selected; the name is chosen by the current language
    // direction.
    private fun tryUpdateCaptionName() {
        val category : IBase? = _model.currentCategory.value
        val languageDirection : Boolean = _model.currentLanguageDirection.value
        if (category == null)
            return

        val position : j_2 = j_2.FIRST.k(languageDirection)
        val categoryName : String = category.getName(position)
        updateCategoryName.signal(categoryName)
    }

    // Flips the current record between NORMAL and EXCLUDED_FROM_LEARNING, treating a null status
    // as EXCLUDED so it becomes NORMAL. It saves the state and then refreshes hideCurrentRecord;
    // with no current record, nothing happens.
    fun onSwitchCurrentRecordHideIndex() {
        val record : IRecord? = _model.currentRecord
        if (record == null)
            return

        val state : IState = record.state
        val extStatus : IState.ExtraStatus? = record.state.extraStatus
        val newStatus : IState.ExtraStatus =
            when(extStatus) {
                IState.ExtraStatus.NORMAL -> IState.ExtraStatus.EXCLUDED_FROM_LEARNING
                IState.ExtraStatus.EXCLUDED_FROM_LEARNING -> IState.ExtraStatus.NORMAL
                null -> IState.ExtraStatus.NORMAL
            }

        state.setExtraStatus(newStatus)
        record.state.save()
        updateCurrentRecordHideIndex()
    }

    // Leaves hideCurrentRecord unchanged when there is no current record.
    private fun updateCurrentRecordHideIndex() {
        val record : IRecord? = _model.currentRecord
        if (record == null)
            return

        val extStatus : IState.ExtraStatus? = record.state.extraStatus
        hideCurrentRecord.setValue(extStatus == IState.ExtraStatus.EXCLUDED_FROM_LEARNING)
    }

    // Runs when the TTS settings mediator signals that the languages were tuned, and passes the
    // change on to the service through the connector.
    private fun updateTtsManagerAfterSettings() {
        _connector.updateTtsManager()
    }
}
