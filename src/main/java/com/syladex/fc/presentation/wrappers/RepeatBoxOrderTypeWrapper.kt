/*
 * Maps the ascending and descending repeat box orders to resources holding their preference label
 * string.
 */
package com.syladex.fc.presentation.wrappers

import com.syladex.fc.R
import com.syladex.fc.domain.enums.RepeatBoxOrderType

object RepeatBoxOrderTypeWrapper {
    private val _map = mapOf(
        RepeatBoxOrderType.ASCENDING to RepeatBoxOrderResources(
            RepeatBoxOrderType.ASCENDING, R.string.preference_ascending_order
        ),
        RepeatBoxOrderType.DESCENDING to RepeatBoxOrderResources(
            RepeatBoxOrderType.DESCENDING, R.string.preference_descending_order
        )
    )

    /**
     * Returns null for any order type other than the two mapped ones.
     */
    public fun getResources(boxOrder: RepeatBoxOrderType): RepeatBoxOrderResources? {
        return _map.get(boxOrder)
    }

}
