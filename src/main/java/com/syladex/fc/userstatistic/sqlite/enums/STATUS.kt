/*
 * Plain enum of four status values, with no fields or behavior.
 */
package com.syladex.fc.userstatistic.sqlite.enums

enum class STATUS {
    LEARNING,
    LEARNED,
    REPEATED,
    ADDED,
}
