/*
 * Contract for an indexed, read-only source of items: count gives the size and getItem reads one
 * entry by index.
 */
package com.syladex.fc.presentation.viewadapter.strings.providers

interface AdapterProvider<T> {
    val count: Int

    fun getItem(index: Int) : T
}
