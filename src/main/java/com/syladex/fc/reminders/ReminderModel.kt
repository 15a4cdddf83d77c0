/*
 * Holds the user's reminder settings as three live properties and keeps them in step with stored
 * preferences. The constructor builds the default reminder set; init() then reads the spaced flag,
 * the reminder set and the last-notified set from preferences and subscribes to each property so
 * later changes are written back. Reminders are stored as string sets: Reminder.toString()
 * produces each string and Reminder.parse() reads it back, so the two formats must match. close()
 * drops the subscriptions, and the _initialized flag pairs init() with close() so repeated calls
 * do nothing.
 */
package com.syladex.fc.reminders

import com.syladex.fc.mvp.base.BaseModel
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.preferences.PreferenceParams

import java.util.HashSet
import java.util.TreeSet

import kotlinx.coroutines.CoroutineScope

class ReminderModel(preferences: PreferenceParams, disposableFactory: ClosableDisposablesFactory, parentCoroutineScope: CoroutineScope) : BaseModel {
    val spacedReminders: LiveProperty<Boolean> = LiveProperty<Boolean>(parentCoroutineScope, false)
    val reminders: LiveProperty<Set<Reminder>> = LiveProperty<Set<Reminder>>(parentCoroutineScope, emptySet())
    val lastNotifiedReminders: LiveProperty<Set<Reminder>> = LiveProperty<Set<Reminder>>(parentCoroutineScope, emptySet())

    /**
     * Guards init() against subscribing twice; close() resets it so the model can be initialized
     * again.
     */
    private var _initialized = false
    private val _preferences: PreferenceParams
    private val _parentCoroutineScope: CoroutineScope
    private val _disposables: ClosableDisposables

    /**
     * Default reminders kept in Reminder's natural order; their string forms in
     * mDefaultRemindersInStrings are the fallback passed when reading NOTIFY_REMINDERS.
     */
    private val mDefaultReminders: TreeSet<Reminder> = TreeSet<Reminder>()
    private val mDefaultRemindersInStrings: HashSet<String> = HashSet<String>()

    /**
     * Clears the target first, so it ends up holding only the parsed entries; strings that parse
     * to equal reminders collapse into one element.
     */
    private fun getRemindersFromStrings(reminders: MutableSet<Reminder>, enabledRemindersInStrings: Set<String>) {
        reminders.clear()
        var reminder: Reminder
        for (reminderInString in enabledRemindersInStrings) {
            reminder = Reminder.parse(reminderInString)
            reminders.add(reminder)
        }
    }

    private fun updateRemindersIntoStrings(reminders: Set<Reminder>, enabledRemindersInStrings: MutableSet<String>) {
        enabledRemindersInStrings.clear()
        var reminderInString: String
        for (reminder in reminders) {
            reminderInString = reminder.toString()
            enabledRemindersInStrings.add(reminderInString)
        }
    }

    override fun init() {
        if (!_initialized) {
            _initialized = true
            // Values are set before the subscriptions below are added; later changes reach the set
            // methods and are saved.
            spacedReminders.setValueSilent(loadSpacedReminders())
            reminders.setValueSilent(loadReminders())
            lastNotifiedReminders.setValueSilent(loadLastNotifiedReminders())

            _disposables.add(spacedReminders.subscribe({ spacedReminders: Boolean -> setSpacedReminders(spacedReminders) }, _parentCoroutineScope))
            _disposables.add(reminders.subscribe({ reminders: Set<Reminder> -> setReminders(reminders) }, _parentCoroutineScope))
            _disposables.add(lastNotifiedReminders.subscribe({ lastNotifiedReminders: Set<Reminder> -> setLastNotifiedReminders(lastNotifiedReminders) }, _parentCoroutineScope))
        }
    }

    /**
     * Runs after the property initializers above it, so mDefaultReminders and its string set
     * already exist here.
     */
    init {
        _preferences = preferences
        _parentCoroutineScope = parentCoroutineScope
        _disposables = disposableFactory.create()

        mDefaultReminders.add(Reminder(1, 13, 0))
        mDefaultReminders.add(Reminder(2, 13, 0))
        mDefaultReminders.add(Reminder(3, 13, 0))
        mDefaultReminders.add(Reminder(4, 13, 0))
        mDefaultReminders.add(Reminder(5, 13, 0))
        mDefaultReminders.add(Reminder(6, 13, 0))
        mDefaultReminders.add(Reminder(7, 13, 0))

        // Converts the seven defaults once, so loadReminders can hand them over as the fallback
        // string set.
        updateRemindersIntoStrings(mDefaultReminders, mDefaultRemindersInStrings)
    }

    private fun loadSpacedReminders(): Boolean {
        return _preferences.getParamBoolean(PreferenceParams.Types.SPACED_NOTIFICATIONS_ENABLED)
    }

    private fun setSpacedReminders(spacedReminders: Boolean) {
        _preferences.setParam<Boolean>(PreferenceParams.Types.SPACED_NOTIFICATIONS_ENABLED, spacedReminders)
    }

    private fun loadReminders(): TreeSet<Reminder> {
        // Copies the stored strings into a new HashSet before parsing, with
        // mDefaultRemindersInStrings given as the fallback value.
        val enabledRemindersInStrings = HashSet<String>(_preferences.getParam<Set<String>>(PreferenceParams.Types.NOTIFY_REMINDERS, mDefaultRemindersInStrings))
        val reminders = TreeSet<Reminder>()

        getRemindersFromStrings(reminders, enabledRemindersInStrings)

        return reminders
    }

    private fun setReminders(reminders: Set<Reminder>) {
        val enabledRemindersInStrings = HashSet<String>()
        updateRemindersIntoStrings(reminders, enabledRemindersInStrings)

        // A fresh set is built on every change, so the stored value matches exactly the property's
        // current contents.
        _preferences.setParam<MutableSet<String>>(PreferenceParams.Types.NOTIFY_REMINDERS, enabledRemindersInStrings)
    }

    private fun loadLastNotifiedReminders(): TreeSet<Reminder> {
        val enabledRemindersInStrings = _preferences.getParam<Set<String>>(PreferenceParams.Types.LAST_NOTIFIED_REMINDERS, HashSet<String>())
        val reminders = TreeSet<Reminder>()

        // The !! throws if getParam yields null; an empty HashSet is given as the fallback.
        getRemindersFromStrings(reminders, enabledRemindersInStrings!!)

        return reminders
    }

    private fun setLastNotifiedReminders(notifiedReminders: Set<Reminder>) {
        val enabledRemindersInStrings = HashSet<String>()
        updateRemindersIntoStrings(notifiedReminders, enabledRemindersInStrings)

        _preferences.setParam<MutableSet<String>>(PreferenceParams.Types.LAST_NOTIFIED_REMINDERS, enabledRemindersInStrings)
    }

    /**
     * Acts only after init(); clearing _disposables stops writes to preferences until init() runs
     * again.
     */
    override fun close() {
        if (_initialized) {
            _initialized = false
            _disposables.clear()
        }
    }
}
