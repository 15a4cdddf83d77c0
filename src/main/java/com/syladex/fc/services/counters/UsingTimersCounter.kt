/*
 * Counts uses of one translation service: first a fixed number of free uses, then a daily
 * allowance keyed by day number. Counts persist in preferences as the free-use count plus a set of
 * "day:count" strings. load merges the stored days into the in-memory map, and save writes the map
 * back after trimming it to the newest days.
 */
package com.syladex.fc.services.counters

import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.services.counters.enums.TimersCounterType
import com.syladex.fc.services.counters.interfaces.IUsingTimersCounter
import app.util2.Logger
import app.util2.startOfDayUtcMillis
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class UsingTimersCounter(private val _type: TimersCounterType, private val _preferences: PreferenceParams) : IUsingTimersCounter {
    /**
     * Uses taken from the initial free allowance; once this reaches firstFreeTime, further uses
     * count against the current day.
     */
    private var mFirstFreeTimes = 0
    private val mTimes: MutableMap<Long, Int> = LinkedHashMap()

    // Number of whole days since the epoch
    private fun getToday(): Long {
        return startOfDayUtcMillis() / TimeUnit.DAYS.toMillis(1)
    }

    override fun addTimes(times: Int) {
        // While the free allowance lasts, a call consumes exactly one free use whatever times is.
        if (mFirstFreeTimes < _type.firstFreeTime) {
            ++mFirstFreeTimes
        } else {
            if (!mTimes.containsKey(getToday())) {
                mTimes[getToday()] = times
            } else {
                mTimes[getToday()] = mTimes[getToday()]!! + times
            }
        }
    }

    override fun leftTimes(): Int {
        var leftTimes = 0
        // Example: if firstFreeTime is 3 and mFirstFreeTimes is 1, 2 are left. Later, with
        // maxTimersPerDay 10 and 4 uses today, 6 are left.
        if (mFirstFreeTimes < _type.firstFreeTime) {
            leftTimes = _type.firstFreeTime - mFirstFreeTimes
        } else if (mTimes.containsKey(getToday())) {
            // Can be negative if more uses were added than the daily maximum; callers only compare
            // the result with zero.
            leftTimes = _type.maxTimersPerDay - mTimes[getToday()]!!
        } else {
            leftTimes = _type.maxTimersPerDay
        }
        return leftTimes
    }

    override fun load() {
        mFirstFreeTimes = _preferences.getParam(_type.preferenceFirstFreeTimes, 0)!!
        // Default when nothing is stored: today with zero uses.
        val staticSet: MutableSet<String> = hashSetOf(String.format("%d:%d", getToday(), 0))
        val set = _preferences.getParam(_type.preferenceTodayUsingTimes, staticSet)
        try {
            for (elem in set) {
                val arr = elem.split("\\:".toRegex())
                var date = getToday()
                var times = _type.maxTimersPerDay
                // An entry not split into exactly two parts is recorded as today fully used. A
                // number that fails to parse ends the loop, leaving earlier entries loaded.
                if (arr.size == 2) {
                    date = arr[0].toLong()
                    times = arr[1].toInt()
                }
                // Existing map entries are not cleared, so stored days overwrite only matching
                // keys.
                mTimes[date] = times
            }
        } catch (ex: Exception) {
            Logger.error("load", ex)
        }
    }

    override fun save() {
        _preferences.setParam(_type.preferenceFirstFreeTimes, mFirstFreeTimes)

        // Removes the smallest day numbers first until at most five days remain.
        while (mTimes.size > MAX_SET_SIZE) {
            mTimes.remove(java.util.Collections.min(mTimes.keys))
        }

        val set = HashSet<String>()
        for (day in mTimes.keys) set.add(String.format("%d:%d", day, mTimes[day]))
        _preferences.setParam(_type.preferenceTodayUsingTimes, set)
    }

    companion object {
        private const val MAX_SET_SIZE = 5
    }
}
