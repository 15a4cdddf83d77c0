/*
 * Backs a spaced-repetition settings screen by mirroring stored settings, database box data and
 * the spaced-reminder flag into replayed live properties for the UI to observe. User presses
 * either raise dialog signals carrying the current value or write a choice back to its store and
 * then to the matching state. Word selection mode and repeat order are written to the settings
 * object, box actions to every saved box, and the reminder flag through the reminder model.
 */
package com.syladex.fc.presentation.features.app_settings.viewmodels

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.data.coordinators.ReminderCoordinator
import com.syladex.fc.data.models.DatabaseModel
import com.syladex.fc.data.models.ReminderModel
import com.syladex.fc.domain.enums.RepeatBoxOrderType
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.infrastructure.configurations.settings.SpacedRepetitionSettings
import com.syladex.fc.statistic.sqlite.impl.BoxAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpacedRepetitionSettingsViewModel(
    private val databaseModel: DatabaseModel,
    reminderModel: ReminderModel,
    reminderCoordinator: ReminderCoordinator,
    spacedRepetitionSettings: SpacedRepetitionSettings,
    parentCoroutineScope: CoroutineScope,
) : ViewModel(parentCoroutineScope) {

    // Data
    private val spacedRepetitionSettings: SpacedRepetitionSettings
    private val reminder: ReminderModel

    // States
    val spacedBoxes: ReplayedLiveProperty<Int>
    val repeatBoxOrder: ReplayedLiveProperty<RepeatBoxOrderType>
    val boxAction: ReplayedLiveProperty<BoxAction>
    val wordSelectionMode: ReplayedLiveProperty<SimpleGameWordSelectionMode>
    val spacedNotificationsEnabled: ReplayedLiveProperty<Boolean>

    // Signals
    val showRepeatBoxOrderDialog: SignalProperty<RepeatBoxOrderType>
    val showSpacedBoxesDialog: LiveProperty<Boolean>
    val selectWordSelectionMode: LiveProperty<SimpleGameWordSelectionMode?>
    val selectIfNotRememberWordWhileRepeating: LiveProperty<BoxAction?>

    // Managers
    private val reminderManager: ReminderCoordinator

    init {
        this.reminder = reminderModel
        this.spacedRepetitionSettings = spacedRepetitionSettings
        this.reminderManager = reminderCoordinator

        // These are placeholder values until onInit replaces them; the 9 boxes, ascending order
        // and enabled reminders are shown only before that.
        this.spacedBoxes = ReplayedLiveProperty(scope, 9)
        this.repeatBoxOrder = ReplayedLiveProperty(scope, RepeatBoxOrderType.ASCENDING)
        this.boxAction = ReplayedLiveProperty(scope, BoxAction.NOTHING)
        this.wordSelectionMode = ReplayedLiveProperty(scope, SimpleGameWordSelectionMode.NONE)
        this.spacedNotificationsEnabled = ReplayedLiveProperty(scope, true)

        this.showRepeatBoxOrderDialog = SignalProperty(scope)
        this.showSpacedBoxesDialog = LiveProperty(scope, false)
        this.selectWordSelectionMode = LiveProperty(scope, null)
        this.selectIfNotRememberWordWhileRepeating = LiveProperty(scope, null)
    }

    override fun onInit() {
        val boxes = databaseModel.database.boxes
        // When the database has no boxes object, the count becomes 0, not the placeholder 9.
        spacedBoxes.value = boxes?.size ?: 0
        repeatBoxOrder.value = spacedRepetitionSettings.repeatBoxOrder
        spacedNotificationsEnabled.value = reminder.spacedReminders.value
        // The subscription keeps spacedNotificationsEnabled in step with later reminder changes,
        // including the one made by onNotificationPressed, which never sets this state directly.
        add(
            reminder.spacedReminders.subscribe({ newValue -> spacedNotificationsEnabled.value = newValue }, scope),
        )
        // The displayed box action is read from the learned box alone, even though a new choice is
        // written to every box.
        boxAction.value = currentBoxAction()
        wordSelectionMode.value = currentWordSelectionMode()
    }

    fun onNotificationPressed(newValue: Boolean) {
        // The reminder value is set and awaited inside the scope's coroutine, and only after that
        // is the service check launched on Main, so the check runs after the new value is stored.
        scope.launch {
            reminder.spacedReminders.setValueSync(newValue)
            scope.launch(Dispatchers.Main) {
                reminderManager.checkNotificationService()
            }
        }
    }

    fun onCreate() { init() }

    fun onRepeatBoxOrderPressed() {
        // The dialog is seeded from the stored setting rather than the repeatBoxOrder state,
        // though onRepeatBoxSelected keeps both equal.
        showRepeatBoxOrderDialog.signal(spacedRepetitionSettings.repeatBoxOrder)
    }

    fun onBoxesPressed() {
        showSpacedBoxesDialog.value = true
    }

    fun onIfNotRememberWordWhileRepeatingPressed() {
        selectIfNotRememberWordWhileRepeating.value = currentBoxAction()
    }

    fun onRepeatBoxSelected(newRepeatBoxOrderType: RepeatBoxOrderType) {
        // The choice is persisted before the observable state changes.
        spacedRepetitionSettings.repeatBoxOrder = newRepeatBoxOrderType
        repeatBoxOrder.value = newRepeatBoxOrderType
    }

    fun onIfNotRememberWordWhileRepeating(newBoxAction: BoxAction) {
        // When the database has no boxes object, nothing is saved and boxAction keeps its previous
        // value.
        databaseModel.database.boxes?.let { boxes ->
            for (box in boxes.boxes) {
                box.setBoxAction(newBoxAction)
                box.save()
            }
            boxAction.value = newBoxAction
        }
    }

    fun onWordSelectionModePressed() {
        selectWordSelectionMode.value = spacedRepetitionSettings.wordSelectionMode
    }

    fun onWordSelection(mode: SimpleGameWordSelectionMode) {
        spacedRepetitionSettings.wordSelectionMode = mode
        // The state is reread from the settings object, so it shows whatever value the settings
        // hold after the assignment.
        wordSelectionMode.value = currentWordSelectionMode()
    }

    private fun currentBoxAction(): BoxAction {
        val learnedBox = databaseModel.database.boxes?.learnedBox
        // A missing boxes object or learned box both give NOTHING.
        return learnedBox?.boxAction ?: BoxAction.NOTHING
    }

    private fun currentWordSelectionMode(): SimpleGameWordSelectionMode {
        return spacedRepetitionSettings.wordSelectionMode
    }

    override fun onReset() {
        // Only boxAction returns to its default; the other states keep their last values.
        boxAction.value = BoxAction.NOTHING
    }

    fun onStart() {
    }

    fun onStop() {
    }

    fun onDestroy() {
        reset()
    }
}
