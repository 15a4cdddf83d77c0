/*
 * Two repeat box orders with ids 1 and 2; getTypeById returns null for any other id, including 0.
 */
package com.syladex.fc.enums

enum class RepeatBoxOrderType(val id: Int) {
    ASCENDING(1),
    DESCENDING(2);


    companion object {
        fun getTypeById(id: Int): RepeatBoxOrderType? {
            return RepeatBoxOrderType.values().firstOrNull { it.id == id }
        }
    }
}
