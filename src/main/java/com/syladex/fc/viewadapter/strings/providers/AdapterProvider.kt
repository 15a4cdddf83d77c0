/*
 * Contract for a source of items, read by count and by index.
 */
package com.syladex.fc.viewadapter.strings.providers

interface AdapterProvider<T> {
    fun getCount(): Int
    fun getItem(index: Int): T
}
