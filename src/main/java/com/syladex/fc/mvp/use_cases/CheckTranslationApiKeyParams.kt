/*
 * Bundles the translator type and the key to test for CheckTranslationApiKey.
 */
package com.syladex.fc.mvp.use_cases

import com.syladex.fc.editing.TranslatorType

data class CheckTranslationApiKeyParams(
    val translatorType: TranslatorType,
    val apiKey: String
)
