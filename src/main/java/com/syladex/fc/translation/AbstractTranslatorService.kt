package com.syladex.fc.translation

import com.syladex.core.languages.LanguageType as Language
import Y1.LanguagePair

import com.syladex.fc.editing.TranslatorType

import translation.Translator

/**
 * Looks up translators and which language pairs each translator supports.
 */
interface AbstractTranslatorService {

    /**
     * Returns translator of selected type.
     */
    fun getTranslator(type: TranslatorType, apiKey: String = ""): Translator?

    /**
     * Provides the set of translators supporting the given pair of languages.
     */
    fun getSupportedTranslators(firstLanguage: Language, secondLanguage: Language): Set<TranslatorType>

    /**
     * Provides a list of languages pairs that are supported by translator service.
     */
    fun getLanguagePairsSupportedByTranslator(translatorType: TranslatorType): List<LanguagePair>
}
