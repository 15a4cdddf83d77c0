/*
 * Declares scheduling operations keyed by a class: starting periodic alarms in a plain and a
 * wake-up variant with an optional start time, cancelling them, and toggling boot state.
 */
package com.syladex.fc.reminders

import kotlin.reflect.KClass

interface ReminderService {
    fun <T : Any> startPeriodicAlarm(classObject: KClass<T>, repeatingInMillis: Long, startMillis: Long? = null)
    fun <T : Any> startPeriodicAlarmWakeUp(classObject: KClass<T>, repeatingInMillis: Long, startMillis: Long? = null)
    fun <T : Any> cancelPeriodicAlarm(classObject: KClass<T>)
    fun <T : Any> enableBootState(classObject: KClass<T>)
    fun <T : Any> disableBootState(classObject: KClass<T>)
}
