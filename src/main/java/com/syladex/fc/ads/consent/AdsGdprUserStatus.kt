/*
 * GDPR applicability states with fixed ids; getById returns null for any id not listed.
 */
package com.syladex.fc.ads.consent

enum class AdsGdprUserStatus(val id: Int) {
    NOT_DEFINED(1),
    REQUIRED(2),
    NOT_REQUIRED(3),
    UNKNOWN(4);

    companion object {
        fun getById(id: Int):AdsGdprUserStatus? {
            return values().find { value -> value.id == id }
        }
    }
}
