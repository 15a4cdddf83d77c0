/*
 * Backs AdapterProvider with a fixed list of Data entries, each pairing a string with a
 * premiumIndex flag that defaults to false; count and getItem read straight from that list.
 */
package com.syladex.fc.presentation.viewadapter.strings.providers

class StringWithPremiumIndexAdapterProvider(
    private val _list: List<Data>
) : AdapterProvider<StringWithPremiumIndexAdapterProvider.Data> {

    data class Data(val item: String, val premiumIndex: Boolean = false)

    override val count: Int get() = _list.size

    /**
     * Uses the list's own indexing, so an index outside 0 until count throws rather than returning
     * a default.
     */
    override fun getItem(index: Int): Data {
        return _list[index]
    }

}
