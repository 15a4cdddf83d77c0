/*
 * Maps message severities to integer ids and back.
 */
package com.syladex.fc.presentation.enums

enum class SeverityType(val id: Int) {
    NORMAL(0),
    SUCCESS(1),
    WARNING(2),
    ERROR(3),
    PURCHASE(10);

    companion object {
        /**
         * Ids are not contiguous, since PURCHASE is 10; an unknown id such as 4 gives NORMAL here
         * but null from fromIdOrNull.
         */
        fun fromIdOrNormal(id: Int): SeverityType =
            entries.firstOrNull { it.id == id } ?: NORMAL

        fun fromIdOrNull(id: Int): SeverityType? =
            entries.firstOrNull { it.id == id }
    }
}
