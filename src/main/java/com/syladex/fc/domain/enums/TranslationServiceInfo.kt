/*
 * Holds optional character usage limits for a translation service, null by default.
 */
package com.syladex.fc.domain.enums

import com.syladex.fc.domain.states.CharacterUsage

data class TranslationServiceInfo(
    val limits: CharacterUsage? = null,
)
