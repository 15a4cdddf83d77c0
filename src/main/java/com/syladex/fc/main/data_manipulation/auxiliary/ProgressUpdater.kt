/*
 * Counts finished items against a total set by start, and after each addItems call passes the
 * listener a percentage from g_2.d. stop resets the counters to 0 and 1.
 */
package com.syladex.fc.main.data_manipulation.auxiliary

import H3.g_2

class ProgressUpdater (private val _listener: ((Int)->Unit)){

    private var _totalItems: Int = 1
    private var _currentItem = 0


    val progress: Int
    get() {
        return g_2.d(
                100,
                ((_currentItem.toFloat() / _totalItems.toFloat()) * 100).toInt()
        )
    }

    fun addItems(itemCount: Int) {
        _currentItem += itemCount
        _listener.invoke(progress)
    }

    fun start(totalItems: Int) {
        // A zero or negative total becomes 1, so progress never divides by zero.
        _totalItems = when {
            totalItems > 0 -> totalItems
            else -> 1
        }
        _currentItem = 0
    }

    fun stop() {
        _currentItem = 0
        _totalItems = 1
    }
}
