/*
 * Word selection modes for the simple game, stored by integer value.
 */
package com.syladex.fc.enums

enum class SimpleGameWordSelectionMode(val value: Int) {
    NONE(0),
    LEITNER(1),
    SIMPLE(2),
    BLITZ(3);

    companion object {
        /**
         * An unknown id falls back to NONE instead of null; for example, getById(7) returns NONE.
         */
        fun getById(id: Int): SimpleGameWordSelectionMode {
            SimpleGameWordSelectionMode.values().forEach {
                if (it.value == id)
                    return it
            }
            return NONE
        }
    }
}
