/*
 * Keeps reminder settings in sync with preferences: whether spaced reminders are on, the set of
 * reminders and the set last notified. init loads each value from preferences, then subscribes
 * save handlers so later changes persist; close drops those subscriptions. Reminders are stored as
 * string sets, written with toString and read back with Reminder.parse. In memory they are held in
 * TreeSets ordered by Reminder's own ordering.
 */
package com.syladex.fc.data.models

import com.syladex.fc.app.base.BaseModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.data.coordinators.reminders.Reminder
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import java.util.TreeSet
import kotlinx.coroutines.CoroutineScope

class ReminderModel(
    preferences: PreferenceParams,
    disposableFactory: ClosableDisposablesFactory,
    parentCoroutineScope: CoroutineScope
) : BaseModel {
    private var _initialized = false
    private val _preferences = preferences
    private val _parentCoroutineScope = parentCoroutineScope
    private val _disposables = disposableFactory.create()

    /**
     * Seven built-in reminders. Their string form in mDefaultRemindersInStrings is the default
     * passed when reading NOTIFY_REMINDERS.
     */
    private val mDefaultReminders = TreeSet<Reminder>()
    private val mDefaultRemindersInStrings = HashSet<String>()

    init {
        mDefaultReminders.add(Reminder(1, 13, 0))
        mDefaultReminders.add(Reminder(2, 13, 0))
        mDefaultReminders.add(Reminder(3, 13, 0))
        mDefaultReminders.add(Reminder(4, 13, 0))
        mDefaultReminders.add(Reminder(5, 13, 0))
        mDefaultReminders.add(Reminder(6, 13, 0))
        mDefaultReminders.add(Reminder(7, 13, 0))
        // Must run after both default fields are set, since Kotlin runs initializers in
        // declaration order.
        updateRemindersIntoStrings(mDefaultReminders, mDefaultRemindersInStrings)
    }

    val spacedReminders = LiveProperty<Boolean>(_parentCoroutineScope, false)
    val reminders = LiveProperty<Set<Reminder>>(_parentCoroutineScope, emptySet())
    val lastNotifiedReminders = LiveProperty<Set<Reminder>>(_parentCoroutineScope, emptySet())

    override fun init() {
        if (!_initialized) {
            _initialized = true
            // Values are loaded before the subscriptions exist, so the save handlers attach only
            // once the stored state is in place.
            spacedReminders.setValueSilent(loadSpacedReminders())
            reminders.setValueSilent(loadReminders())
            lastNotifiedReminders.setValueSilent(loadLastNotifiedReminders())
            _disposables.add(spacedReminders.subscribe(::setSpacedReminders, _parentCoroutineScope))
            _disposables.add(reminders.subscribe(::setReminders, _parentCoroutineScope))
            _disposables.add(lastNotifiedReminders.subscribe(::setLastNotifiedReminders, _parentCoroutineScope))
        }
    }

    override fun close() {
        if (_initialized) {
            _initialized = false
            _disposables.clear()
        }
    }

    private fun loadSpacedReminders(): Boolean =
        _preferences.getParamBoolean(PreferenceParams.Types.SPACED_NOTIFICATIONS_ENABLED)

    /**
     * Reads the stored strings, or the default set, and parses each one. Strings that parse to
     * equal reminders end up as a single entry in the TreeSet.
     */
    private fun loadReminders(): TreeSet<Reminder> {
        val strings = _preferences.getParam(
            PreferenceParams.Types.NOTIFY_REMINDERS,
            mDefaultRemindersInStrings
        ).toHashSet()
        val resArray = TreeSet<Reminder>()
        getRemindersFromStrings(resArray, strings)
        return resArray
    }

    /**
     * Uses an empty set as the default, so with nothing stored the result is empty.
     */
    private fun loadLastNotifiedReminders(): TreeSet<Reminder> {
        val strings =
            _preferences.getParam(PreferenceParams.Types.LAST_NOTIFIED_REMINDERS, HashSet<String>())
        val resArray = TreeSet<Reminder>()
        getRemindersFromStrings(resArray, strings!!)
        return resArray
    }

    private fun getRemindersFromStrings(reminders: MutableSet<Reminder>, strings: Set<String>) {
        // Clears the target first, so the result holds only the parsed strings.
        reminders.clear()
        for (s in strings) {
            val r = Reminder.parse(s)
            reminders.add(r)
        }
    }

    private fun updateRemindersIntoStrings(reminders: Set<Reminder>, strings: MutableSet<String>) {
        strings.clear()
        for (r in reminders) {
            val s = r.toString()
            strings.add(s)
        }
    }

    private fun setLastNotifiedReminders(notifiedReminders: Set<Reminder>) {
        // Each save builds a fresh string set rather than reusing a shared one.
        val strings = HashSet<String>()
        updateRemindersIntoStrings(notifiedReminders, strings)
        _preferences.setParam(PreferenceParams.Types.LAST_NOTIFIED_REMINDERS, strings)
    }

    private fun setReminders(reminders: Set<Reminder>) {
        val strings = HashSet<String>()
        updateRemindersIntoStrings(reminders, strings)
        _preferences.setParam(PreferenceParams.Types.NOTIFY_REMINDERS, strings)
    }

    private fun setSpacedReminders(spacedReminders: Boolean) {
        _preferences.setParam(PreferenceParams.Types.SPACED_NOTIFICATIONS_ENABLED, spacedReminders)
    }


}
