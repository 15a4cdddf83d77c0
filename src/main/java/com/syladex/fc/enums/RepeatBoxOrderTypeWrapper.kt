/*
 * Maps each repeat box order to its label: ASCENDING uses the box 1 string and DESCENDING the box
 * 6 string.
 */
package com.syladex.fc.enums

import com.syladex.fc.R

object RepeatBoxOrderTypeWrapper {
    private val _map = mapOf(RepeatBoxOrderType.ASCENDING to RepeatBoxOrderResources(RepeatBoxOrderType.ASCENDING, R.string.settings_repeat_categories_box_order_box_1),
            RepeatBoxOrderType.DESCENDING to RepeatBoxOrderResources(RepeatBoxOrderType.DESCENDING, R.string.settings_repeat_categories_box_order_box_6)
    )

    /**
     * Both enum constants are keys, so the result is non-null for either value.
     */
    fun getResources(boxOrder: RepeatBoxOrderType): RepeatBoxOrderResources? = _map[boxOrder]
}
