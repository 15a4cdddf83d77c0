/*
 * Holds the translator type and API key that CheckTranslationApiKey receives.
 */
package com.syladex.fc.domain.use_cases

import com.syladex.fc.presentation.enums.TranslatorType

data class CheckTranslationApiKeyParams(
    val translatorType: TranslatorType,
    val apiKey: String
)
