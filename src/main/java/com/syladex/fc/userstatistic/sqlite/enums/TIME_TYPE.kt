/*
 * Plain enum of three time kinds, with TOTAL alongside the two phases.
 */
package com.syladex.fc.userstatistic.sqlite.enums

enum class TIME_TYPE {
    LEARNING,
    REPEATING,
    TOTAL
}
