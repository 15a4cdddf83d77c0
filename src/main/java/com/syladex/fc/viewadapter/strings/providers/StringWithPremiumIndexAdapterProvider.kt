/*
 * Serves a fixed list of text items, each with a premium flag, through the AdapterProvider
 * contract.
 */
package com.syladex.fc.viewadapter.strings.providers

class StringWithPremiumIndexAdapterProvider(private val _list: List<Data>) :
    AdapterProvider<StringWithPremiumIndexAdapterProvider.Data> {
    data class Data(val item: String, val premiumIndex: Boolean = false)

    override fun getCount(): Int {
        return _list.size
    }

    override fun getItem(index: Int): Data {
        // Indexes the list directly, so an index outside 0 until getCount() throws.
        return _list[index]
    }
}
