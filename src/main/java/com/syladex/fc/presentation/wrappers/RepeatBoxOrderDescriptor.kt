/*
 * Maps a repeat-box order type to the string resource that names it, with one entry each for
 * ascending and descending.
 */
package com.syladex.fc.presentation.wrappers

import com.syladex.fc.R
import com.syladex.fc.domain.enums.RepeatBoxOrderType

object RepeatBoxOrderDescriptor {
    private val _map: Map<RepeatBoxOrderType, RepeatBoxOrderResources> =
        mapOf(
            RepeatBoxOrderType.ASCENDING to RepeatBoxOrderResources(RepeatBoxOrderType.ASCENDING, R.string.preference_ascending_order),
            RepeatBoxOrderType.DESCENDING to RepeatBoxOrderResources(RepeatBoxOrderType.DESCENDING, R.string.preference_descending_order),
        )

    /**
     * Returns null for any order type that has no entry.
     */
    fun getResources(boxOrder: RepeatBoxOrderType): RepeatBoxOrderResources? = _map[boxOrder]
}
