/*
 * Plain enum of four answer kinds: right and wrong, each with a repeat form.
 */
package com.syladex.fc.userstatistic.sqlite.enums

enum class ANSWERS_TYPE {
    RIGHT,
    WRONG,
    RIGHT_REPEAT,
    WRONG_REPEAT,
}
