/*
 * Backs the spaced-repetition settings screen by copying stored settings, box data and the
 * reminder flag into replayed properties. onCreate runs init, whose onInit fills those properties
 * and subscribes to reminder changes, and onDestroy runs reset. A press either raises a dialog
 * property or writes the chosen value to storage and then updates the matching property.
 */
package com.syladex.fc.app_settings.viewmodels

import com.syladex.fc.domain.enums.RepeatBoxOrderType
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.properties.SignalProperty
import com.syladex.fc.reminders.ReminderManager
import com.syladex.fc.reminders.ReminderModel
import com.syladex.fc.settings.SpacedRepetitionSettings
import com.syladex.fc.statistic.sqlite.impl.BoxAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpacedRepetitionSettingsViewModel constructor(private val _databaseModel: DatabaseModel,
                                                    private val _reminderModel: ReminderModel,
                                                    private val _reminderManager: ReminderManager,
                                                    private val _spacedRepetitionSettings: SpacedRepetitionSettings,
                                                    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    /**
     * Starts at 9 only until onInit replaces it with the real box count.
     */
    val spacedBoxes: ReplayedLiveProperty<Int> = ReplayedLiveProperty(_scope, 9)
    val repeatBoxOrder: ReplayedLiveProperty<RepeatBoxOrderType> = ReplayedLiveProperty(_scope, RepeatBoxOrderType.ASCENDING)
    val boxAction: ReplayedLiveProperty<BoxAction> = ReplayedLiveProperty(_scope, BoxAction.NOTHING)
    val wordSelectionMode: ReplayedLiveProperty<SimpleGameWordSelectionMode> = ReplayedLiveProperty(_scope, SimpleGameWordSelectionMode.NONE)
    val spacedNotificationsEnabled: ReplayedLiveProperty<Boolean> = ReplayedLiveProperty(_scope, true)

    val showRepeatBoxOrderDialog: SignalProperty<RepeatBoxOrderType> = SignalProperty(_scope)
    /**
     * Set to true to request the box-count dialog; nothing here sets it back to false.
     */
    val showSpacedBoxesDialog: LiveProperty<Boolean> = LiveProperty(_scope, false)

    /**
     * Null until onWordSelectionModePressed copies the stored mode into it.
     */
    val selectWordSelectionMode: LiveProperty<SimpleGameWordSelectionMode?> = LiveProperty(_scope, null)
    /**
     * Filled from the learned box's action when pressed, or NOTHING if no database is loaded.
     */
    val selectIfNotRememberWordWhileRepeating: LiveProperty<BoxAction?> = LiveProperty(_scope, null)


    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    fun onStart() {
    }

    fun onStop() {
    }

    fun onBoxesPressed() {
        showSpacedBoxesDialog.value = true
    }

    fun onRepeatBoxOrderPressed() {
        // Passes the stored order, not the displayed property, as the dialog's starting value.
        showRepeatBoxOrderDialog.signal(_spacedRepetitionSettings.repeatBoxOrder)
    }

    fun onRepeatBoxSelected(newRepeatBoxOrderType: RepeatBoxOrderType) {
        // Storage is written first and then the property, so observers see a value that is already
        // stored.
        _spacedRepetitionSettings.repeatBoxOrder = newRepeatBoxOrderType
        repeatBoxOrder.value = newRepeatBoxOrderType
    }

    fun onWordSelection(mode: SimpleGameWordSelectionMode) {
        _spacedRepetitionSettings.wordSelectionMode = mode
        // The mode is re-read from the settings instead of copied, so the property shows what the
        // settings object holds.
        wordSelectionMode.value = currentWordSelectionMode()
    }

    fun onWordSelectionModePressed() {
        selectWordSelectionMode.value = _spacedRepetitionSettings.wordSelectionMode
    }

    fun onIfNotRememberWordWhileRepeatingPressed() {
        selectIfNotRememberWordWhileRepeating.value = learnedBoxAction()
    }

    fun onIfNotRememberWordWhileRepeating(newBoxAction: BoxAction) {
        // With no loaded database, nothing is saved and the displayed boxAction stays unchanged.
        val boxes = _databaseModel.databaseList.entireDataBase?.boxes
        if (boxes != null) {
            // Every box gets the same action and is saved one at a time; for example, nine boxes
            // mean nine save calls.
            for (box in boxes.boxes) {
                box.boxAction = newBoxAction
                box.save()
            }
            boxAction.value = newBoxAction
        }
    }

    fun onNotificationPressed(newValue: Boolean) {
        // The nested launch starts only after setValueSync returns, so the service check comes
        // after the store.
        _scope.launch {
            _reminderModel.spacedReminders.setValueSync(newValue)
            // The notification service is re-checked on the main thread once the value is stored.
            _scope.launch(Dispatchers.Main) {
                _reminderManager.checkNotificationService()
            }
        }
    }

    override fun onInit() {
        // Falls back to 0 when no database or box list is loaded.
        spacedBoxes.value = _databaseModel.databaseList.entireDataBase?.boxes?.size ?: 0
        repeatBoxOrder.value = _spacedRepetitionSettings.repeatBoxOrder
        spacedNotificationsEnabled.value = _reminderModel.spacedReminders.value
        // Keeps spacedNotificationsEnabled in step with later reminder changes; the subscription
        // is passed to add after the first read above.
        add(_reminderModel.spacedReminders.subscribe({ spacedNotificationsEnabled.value = it }, _scope))
        // The learned box's action is shown as the current setting, even though
        // onIfNotRememberWordWhileRepeating writes to every box.
        boxAction.value = learnedBoxAction()
        wordSelectionMode.value = currentWordSelectionMode()
    }

    override fun onReset() {
        // Only boxAction is cleared; the other properties keep their values until the next onInit
        // overwrites them.
        boxAction.value = BoxAction.NOTHING
    }

    private fun learnedBoxAction(): BoxAction {
        return _databaseModel.databaseList.entireDataBase?.boxes?.learnedBox?.boxAction ?: BoxAction.NOTHING
    }

    private fun currentWordSelectionMode(): SimpleGameWordSelectionMode {
        return _spacedRepetitionSettings.wordSelectionMode
    }
}
