/*
 * Word selection modes with values 0 to 3; getById falls back to NONE instead of null for unknown
 * ids.
 */
package com.syladex.fc.domain.enums

enum class SimpleGameWordSelectionMode(val value: Int) {

    NONE(0),
    LEITNER(1),
    SIMPLE(2),
    BLITZ(3);

    companion object {
        fun getById(id: Int): SimpleGameWordSelectionMode {
            return values().firstOrNull { it.value == id } ?: NONE
        }
    }
}
