/*
 * Consent answers with numeric ids; getByIdOrNull returns null for ids other than 0, 10 or 20.
 */
package com.syladex.fc.domain.enums

enum class ConsentAnswer(val id: Int) {
    UNKNOWN(0),
    GRANTED(10),
    DENIED(20);

    companion object {
        fun getByIdOrNull(consentAnswerId: Int): ConsentAnswer? =
            values().firstOrNull { it.id == consentAnswerId }
    }
}
