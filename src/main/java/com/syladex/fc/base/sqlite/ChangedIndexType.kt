/*
 * Identifies which kind of change a flag refers to, each with a numeric id.
 */
package com.syladex.fc.base.sqlite

enum class ChangedIndexType(val id: Int) {
    FIELDS(1), STATISTIC(2)
}
