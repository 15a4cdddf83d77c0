/*
 * Turns a running item count into a whole percentage and passes it to the listener after each
 * addItems call. start sets the total and resets the count.
 */
package com.syladex.fc.services.data_manipulation.utils

import kotlin.math.min

class ProgressUpdater(listener: (Int) -> Unit) {
    private var _currentItem: Int = 0
    private var _totalItems: Int = 1
    private val _listener: (Int) -> Unit = listener

    fun addItems(delta: Int) {
        _currentItem += delta
        _listener.invoke(getProgress())
    }

    fun getProgress(): Int {
        // Float division, so 3 of 8 gives 37.5, truncated to 37.
        val progress: Float = (_currentItem / _totalItems.toFloat()) * 100
        return min(100, progress.toInt())
    }

    fun start(totalItems: Int) {
        _totalItems = if (totalItems <= 0) 1 else totalItems
        _currentItem = 0
    }

    fun stop() {
        _totalItems = 1
        _currentItem = 0
    }
}
