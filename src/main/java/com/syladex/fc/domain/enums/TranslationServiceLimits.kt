/*
 * Pairs a translator type with an API key string; neither has a default.
 */
package com.syladex.fc.domain.enums

import com.syladex.fc.presentation.enums.TranslatorType

data class TranslationServiceLimits(
    val translatorType: TranslatorType,
    val apiKey: String,
)
