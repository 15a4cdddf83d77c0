/*
 * A last-in-first-out stack of values. peek and pop read from the end of the list and return null
 * when it is empty. With singleValue set, every push first clears the list, so at most one value
 * is held.
 */
package com.syladex.fc.presentation.core.listeners

class StashedDataController<T>(private val singleValue: Boolean = false) {
    private val data: MutableList<T> = mutableListOf()

    fun clear() {
        data.clear()
    }

    fun isEmpty(): Boolean {
        return data.isEmpty()
    }

    fun peek(): T? {
        if (data.isNotEmpty()) {
            return data.last()
        }
        return null
    }

    fun pop(): T? {
        if (data.isNotEmpty()) {
            // Removing lastIndex takes the same element that peek returns.
            return data.removeAt(data.lastIndex)
        }
        return null
    }

    fun push(data: T) {
        if (singleValue) {
            this.data.clear()
        }
        this.data.add(data)
    }

    fun size(): Int {
        return data.size
    }
}
