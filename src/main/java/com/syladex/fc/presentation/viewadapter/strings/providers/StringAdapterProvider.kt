package com.syladex.fc.presentation.viewadapter.strings.providers

/**
 * Serves the items of a list as they are when asked, so later changes to the list show up.
 */
class StringAdapterProvider<T>(
    private val _list: List<T>
) : AdapterProvider<T> {
    override val count: Int get() = _list.size

    override fun getItem(index: Int): T {
        return _list[index]
    }
}
