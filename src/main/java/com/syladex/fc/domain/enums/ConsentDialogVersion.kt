/*
 * Consent dialog versions ordered by id; isOlderThan compares ids, so NONE (0) is older than
 * CURRENT, which is FIRST (1).
 */
package com.syladex.fc.domain.enums

enum class ConsentDialogVersion(val id: Int) {
    NONE(0),
    FIRST(1);

    fun isOlderThan(other: ConsentDialogVersion): Boolean = this.id < other.id

    companion object {
        val CURRENT = FIRST

        fun getByIdOrNull(consentDialogVersionId: Int): ConsentDialogVersion? =
            values().firstOrNull { it.id == consentDialogVersionId }
    }
}
