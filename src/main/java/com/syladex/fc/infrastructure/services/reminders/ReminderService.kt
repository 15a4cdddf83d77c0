/*
 * Declares scheduling and cancelling of repeating broadcasts for a class, plus toggling that
 * component's enabled state. startMillis defaults to null, which leaves the start time to the
 * implementation.
 */
package com.syladex.fc.infrastructure.services.reminders

import kotlin.reflect.KClass

interface ReminderService {
    fun <T : Any> startPeriodicAlarm(classObject: KClass<T>, repeatingInMillis: Long, startMillis: Long? = null)
    fun <T : Any> startPeriodicAlarmWakeUp(classObject: KClass<T>, repeatingInMillis: Long, startMillis: Long? = null)
    fun <T : Any> cancelPeriodicAlarm(classObject: KClass<T>)
    fun <T : Any> disableBootState(classObject: KClass<T>)
    fun <T : Any> enableBootState(classObject: KClass<T>)
}
