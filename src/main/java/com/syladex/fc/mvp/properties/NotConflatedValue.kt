/*
 * Pairs data with a time from b_2.a.y() set at construction; equality and hash cover both, so
 * equal data alone doesn't make two wrappers equal.
 */
package com.syladex.fc.mvp.properties

import F3.c_2
import U2.b_2

class NotConflatedValue<T>(data: T) {

    private val obj: TimedObject<T> = TimedObject(data)

    override fun equals(other: Any?): Boolean {
        return (other is NotConflatedValue<*>) && (obj.time == other.obj.time && obj.data == other.obj.data)
    }

    override fun hashCode(): Int = obj.hashCode()

    val value: T
        get() = obj.data

    private data class TimedObject<T>(val data: T, val time: Long = b_2.a.y())
}
