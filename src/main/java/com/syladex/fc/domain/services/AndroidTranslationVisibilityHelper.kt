/*
 * Decides whether DeepL, Multitran, Yandex and the VK icon are shown. It combines four kinds of
 * signal: stored API keys, the languages in the user's database pairs, native and UI languages,
 * and device countries. Hidden option preferences can also switch a service on. Key checks are
 * suspending, so the DeepL and Yandex decisions are suspend functions.
 */
package com.syladex.fc.domain.services

import com.syladex.fc.dialogfragments.models.LanguageModel
import com.syladex.fc.domain.interfaces.SystemEnvironment
import com.syladex.fc.domain.interfaces.UILocaleService
import com.syladex.fc.domain.states.ApiKeysGlobalState
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.preferences.HiddenOptionPreferences
import app.grammar.Country
import com.syladex.core.languages.LanguageType as Language

class AndroidTranslationVisibilityHelper(
    languageModel: LanguageModel,
    uiLocaleService: UILocaleService,
    apiKeysGlobalState: ApiKeysGlobalState,
    databaseModel: DatabaseModel,
    translatorService: TranslatorService,
    systemEnvironment: SystemEnvironment,
    hiddenOptionPreferences: HiddenOptionPreferences,
) : TranslationVisibilityHelper {

    private val _languageModel: LanguageModel = languageModel
    private val _uiLocaleService: UILocaleService = uiLocaleService
    private val _apiKeysGlobalState: ApiKeysGlobalState = apiKeysGlobalState
    private val _databaseModel: DatabaseModel = databaseModel
    private val _translatorService: TranslatorService = translatorService
    private val _osService: SystemEnvironment = systemEnvironment
    private val _hiddenOptionPreferences: HiddenOptionPreferences = hiddenOptionPreferences

    /**
     * True when at least one database pair matches any pair DeepL supports; no database pairs
     * gives false.
     */
    private fun isDatabasePairsSupportedByDeepL(): Boolean {
        val deepLSupportedLanguagePairs =
            _translatorService.getLanguagePairsSupportedByTranslator(TranslatorType.DEEPL)
        return _databaseModel.databaseLanguagePairs.any { pair ->
            deepLSupportedLanguagePairs.any { it.supports(pair.firstLanguage, pair.secondLanguage) }
        }
    }

    /**
     * Asks the database model for pairs translatable by Yandex alone; any result means Yandex is
     * usable.
     */
    private fun isDatabasePairsSupportedByYandex(): Boolean =
        _databaseModel.getTranslatableLanguagePairs(listOf(TranslatorType.YANDEX))
            .isNotEmpty()

    /**
     * Compares by language id, so any pair with Russian on either side counts.
     */
    private fun isRussianInDatabases(): Boolean =
        _databaseModel.databaseList.languagePairs.firstOrNull { pair ->
            pair.firstLanguage.id == Language.RUS.id || pair.secondLanguage.id == Language.RUS.id
        } != null

    /**
     * A single Ukrainian signal is enough: a database pair, the native language, the system UI
     * language or a device country.
     */
    private fun isUkrainianLanguageDetected(): Boolean {
        val isUkrainianInDatabases = _databaseModel.databaseList.languagePairs
            .firstOrNull { pair ->
                pair.hasLanguage(Language.UKR)
            } != null

        return isUkrainianInDatabases ||
            _languageModel.nativeLanguage.value.id == Language.UKR.id ||
            _osService.uiLanguage.id == Language.UKR.id ||
            _osService.countriesByDevice.contains(Country.Ukraine)
    }

    private suspend fun isDeepLKeyExist(): Boolean = _apiKeysGlobalState.isDeepLApiKeyExist()

    private suspend fun isYandexKeyExist(): Boolean = _apiKeysGlobalState.isYandexApiKeyExist()

    private fun isYandexOptionHiddenEnabled(): Boolean = _hiddenOptionPreferences.isYandexEnabled()

    private fun isMultitranOptionHiddenEnabled(): Boolean = _hiddenOptionPreferences.isMultitranEnabled()

    /**
     * An existing key shows DeepL even when no database pair is supported.
     */
    override suspend fun isShowDeepL(): Boolean =
        isDeepLKeyExist() || isDatabasePairsSupportedByDeepL()

    /**
     * Only the hidden preference controls Multitran; languages and keys play no part.
     */
    override fun isShowMultitran(): Boolean = isMultitranOptionHiddenEnabled()
    /**
     * Every condition must hold. For example, Russian UI, native and app languages with Russia
     * among device countries still give false if Ukraine or India is also among them.
     */
    override fun isShowVkIcon(): Boolean {
        val countriesByDevice = _osService.countriesByDevice
        return !countriesByDevice.contains(Country.Ukraine) &&
            !countriesByDevice.contains(Country.India) &&
            !isUkrainianLanguageDetected() &&
            isRussianInDatabases() &&
            _osService.uiLanguage.id == Language.RUS.id &&
            _languageModel.nativeLanguage.value.id == Language.RUS.id &&
            _uiLocaleService.language.id == Language.RUS.id &&
            countriesByDevice.contains(Country.Russia)
    }

    /**
     * Starts false, so when no database pair is Yandex-translatable, only a key can show Yandex.
     */
    override suspend fun isShowYandexApi(): Boolean {
        var isPreconditionSatisfy = false
        if (isDatabasePairsSupportedByYandex()) {
            if (!isUkrainianLanguageDetected()) {
                val isRussianInDatabases = isRussianInDatabases()
                isPreconditionSatisfy = isRussianInDatabases &&
                    (_osService.uiLanguage.id == Language.RUS.id ||
                        _languageModel.nativeLanguage.value.id == Language.RUS.id)
                // Without a Ukrainian signal, a Russian database pair alone makes the precondition
                // true.
                if (isRussianInDatabases) {
                    isPreconditionSatisfy = true
                }
            }
            // The hidden option enables Yandex regardless of the detected languages
            if (isYandexOptionHiddenEnabled()) {
                isPreconditionSatisfy = true
            }
        }
        // With a key, the result is true whatever the precondition is. Without one, the
        // precondition alone decides.
        return isYandexKeyExist() || isPreconditionSatisfy
    }
}
