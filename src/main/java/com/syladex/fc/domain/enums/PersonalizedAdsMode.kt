/*
 * Personalized ads modes with ids 0, 10 and 20; getByIdOrNull returns null for other ids.
 */
package com.syladex.fc.domain.enums

enum class PersonalizedAdsMode(val id: Int) {
    UNFETCHED(0),
    ALLOWED(10),
    DISALLOWED(20);

    companion object {
        fun getByIdOrNull(personalizedAdsModeId: Int): PersonalizedAdsMode? =
            values().firstOrNull { it.id == personalizedAdsModeId }
    }
}
