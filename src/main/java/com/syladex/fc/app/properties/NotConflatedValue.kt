/*
 * Pairs a value with its creation time in milliseconds. Two wrappers of equal data are therefore
 * unequal unless created in the same millisecond.
 */
package com.syladex.fc.app.properties

import app.util2.currentTimeMillis

class NotConflatedValue<T>(data: T) {
    private val obj: TimedObject<T> = TimedObject(data)

    override fun equals(other: Any?): Boolean {
        if (other !is NotConflatedValue<*>) return false;
        return obj.time == other.obj.time && obj.data == other.obj.data;
    }

    // Returns a hash code consistent with equals
    override fun hashCode(): Int {
        return obj.hashCode()
    }

    val value: T
        get() = obj.data

    data class TimedObject<T>(val data: T, val time: Long = currentTimeMillis())
}
