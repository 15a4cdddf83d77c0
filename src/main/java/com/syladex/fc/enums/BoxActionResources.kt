/*
 * Pairs a box action with its name and description string resource IDs.
 */
package com.syladex.fc.enums

import com.syladex.fc.statistic.sqlite.impl.BoxAction

data class BoxActionResources(
        val action: BoxAction,
        val resId: Int,
        val descriptionId: Int
)
