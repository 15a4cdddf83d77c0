/*
 * Contract for a usage counter that is loaded, updated, saved and asked for remaining uses.
 */
package com.syladex.fc.services.counters.interfaces

internal interface IUsingTimersCounter {

    fun load()

    fun save()

    fun addTimes(times: Int)

    fun leftTimes() : Int

}
