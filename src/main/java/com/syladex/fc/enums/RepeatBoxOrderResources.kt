/*
 * Pairs a repeat box order with the string resource that names it.
 */
package com.syladex.fc.enums

data class RepeatBoxOrderResources(
        val order: RepeatBoxOrderType,
        val resId: Int
)
