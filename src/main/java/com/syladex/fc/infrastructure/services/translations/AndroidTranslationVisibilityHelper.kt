/*
 * Decides which translation providers and whether the VK icon the UI may show, combining stored
 * API keys, the language pairs of the user's databases, device and UI languages, device countries
 * and hidden preferences. The public checks are built from small private predicates, and the
 * Ukrainian and Russian checks are shared by the Yandex and VK decisions. The DeepL and Yandex
 * checks suspend because the key lookups in ApiKeysGlobalState do.
 */
package com.syladex.fc.infrastructure.services.translations

import com.syladex.fc.dialogfragments.models.LanguageModel
import com.syladex.fc.domain.states.ApiKeysGlobalState
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.preferences.HiddenOptionPreferences
import com.syladex.fc.util.OsService
import com.syladex.fc.util.UILocaleService

import app.grammar.Country
import com.syladex.core.languages.LanguageType as Language

class AndroidTranslationVisibilityHelper(
    private val _languageModel: LanguageModel,
    private val _uiLocaleService: UILocaleService,
    private val _apiKeysGlobalState: ApiKeysGlobalState,
    private val _databaseModel: DatabaseModel,
    private val _translatorService: TranslatorService,
    private val _osService: OsService,
    private val _hiddenOptionPreferences: HiddenOptionPreferences
) : TranslationVisibilityHelper {
    override suspend fun isShowDeepL(): Boolean {
        // check that deepL api key is exist or user added pair in database, which is supported by DeepL translator
        return isDeepLKeyExist() || isDatabasePairsSupportedByDeepL()
    }

    /**
     * Yandex is shown when a Yandex key exists, or when some database pair is translatable by
     * Yandex and either the hidden Yandex option is on or no Ukrainian signal is found and a
     * database pair contains Russian.
     */
    override suspend fun isShowYandexApi(): Boolean {
        var showYandex = false
        if (isDatabasePairsSupportedByYandex()) {
            if (!isUkrainianLanguageDetected()) {
                val russianInDatabases = isRussianInDatabases()
                showYandex = russianInDatabases && (_osService.uiLanguage.id == Language.RUS.id || _languageModel.nativeLanguage.value.id == Language.RUS.id)
                // a Russian pair in the databases is enough on its own
                if (russianInDatabases) showYandex = true
            }
            if (isYandexOptionHiddenEnabled()) showYandex = true
        }
        return isYandexKeyExist() || showYandex
    }

    override fun isShowMultitran(): Boolean {
        return isMultitranOptionHiddenEnabled()
    }

    /**
     * Every condition must hold: device countries include Russia but neither Ukraine nor India, no
     * Ukrainian signal is found, a database pair contains Russian, and Russian is the OS UI
     * language, the native language and the app locale.
     */
    override fun isShowVkIcon(): Boolean {
        val deviceCountries = _osService.countriesByDevice
        return (
            !((deviceCountries.contains(Country.Ukraine) || deviceCountries.contains(Country.India))) &&
                !isUkrainianLanguageDetected() &&
                isRussianInDatabases() &&
                (_osService.uiLanguage.id == Language.RUS.id && _languageModel.nativeLanguage.value.id == Language.RUS.id && _uiLocaleService.language.id == Language.RUS.id) &&
                (deviceCountries.contains(Country.Russia))
        )
    }

    private suspend inline fun isDeepLKeyExist() = _apiKeysGlobalState.isDeepLApiKeyExist()

    /**
     * Returns true if at least one database pair equals some DeepL-supported pair as judged by
     * isSamePair, and an empty database list gives false.
     */
    private inline fun isDatabasePairsSupportedByDeepL(): Boolean {
        val supportedDeepL = _translatorService.getLanguagePairsSupportedByTranslator(TranslatorType.DEEPL)
        var result = false
        for (pair in _databaseModel.getDatabaseLanguagePairs())
            for (supportedPair in supportedDeepL)
                if (supportedPair.isSamePair(pair.getFirstLanguage(), pair.getSecondLanguage())) {
                    result = true
                    break
                }
        return result
    }

    private suspend inline fun isYandexKeyExist() = _apiKeysGlobalState.isYandexApiKeyExist()

    private inline fun isDatabasePairsSupportedByYandex(): Boolean {
        return _databaseModel.getTranslatableLanguagePairs(
            listOf(TranslatorType.YANDEX)
        ).isNotEmpty()
    }

    private inline fun isRussianInDatabases(): Boolean {
        // Languages are compared by id, and a pair counts if Russian is on either side.
        return _databaseModel.getDatabaseList().getLanguagePairs().firstOrNull { it.getFirstLanguage().id == Language.RUS.id || it.getSecondLanguage().id == Language.RUS.id } != null
    }

    private inline fun isUkrainianLanguageDetected(): Boolean {
        // Any one signal suffices: a database pair containing Ukrainian, Ukrainian as the native
        // or OS UI language, or Ukraine among the device countries.
        return _databaseModel.getDatabaseList().getLanguagePairs().firstOrNull { it.containsLanguage(Language.UKR) } != null ||
            _languageModel.nativeLanguage.value.id == Language.UKR.id ||
            _osService.uiLanguage.id == Language.UKR.id ||
            _osService.countriesByDevice.contains(Country.Ukraine)
    }

    private inline fun isMultitranOptionHiddenEnabled(): Boolean {
        return _hiddenOptionPreferences.isMultitranEnabled
    }

    private inline fun isYandexOptionHiddenEnabled(): Boolean {
        return _hiddenOptionPreferences.isYandexEnabled
    }
}
