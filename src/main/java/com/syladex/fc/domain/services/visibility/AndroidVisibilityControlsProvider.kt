/*
 * Decides which options, translators and social links the Android UI shows. Build flags come
 * straight from the build provider, and link entries appear when their remote config value is
 * non-blank or non-empty. Translator options combine stored API keys, hidden preferences and the
 * language pairs in the user's databases. Private checks for Ukrainian or Russian use draw on
 * databases, native language, UI language and device countries, and both the Yandex and VK
 * decisions rely on them. The DeepL and Yandex checks suspend because they read key state from
 * ApiKeysGlobalState.
 */
package com.syladex.fc.domain.services.visibility

import com.syladex.fc.data.models.DatabaseModel
import com.syladex.fc.data.models.LanguageModel
import com.syladex.fc.domain.config.remote.RemoteLinksConfig
import com.syladex.fc.domain.interfaces.BuildProvider
import com.syladex.fc.domain.interfaces.SystemEnvironment
import com.syladex.fc.domain.interfaces.UILocaleService
import com.syladex.fc.domain.states.ApiKeysGlobalState
import com.syladex.fc.infrastructure.preferences.HiddenOptionPreferences
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.presentation.enums.TranslatorType
import app.grammar.Country
import com.syladex.core.languages.LanguageType as Language

class AndroidVisibilityControlsProvider(
    private val _languageModel: LanguageModel,
    private val _uiLocaleService: UILocaleService,
    private val _apiKeysGlobalState: ApiKeysGlobalState,
    private val _databaseModel: DatabaseModel,
    private val _translatorService: TranslatorService,
    private val _osService: SystemEnvironment,
    private val _hiddenOptionPreferences: HiddenOptionPreferences,
    private val _remoteLinksConfig: RemoteLinksConfig,
    private val _buildProvider: BuildProvider
) : VisibilityControlsProvider {
    override fun isAutoPlayInForcedMode(): Boolean = _buildProvider.forceAutoPlayMode

    override fun isShowCrashlyticsTestPreferences(): Boolean = _buildProvider.showCrashlyticsTestPreferences

    override fun isShowConsumeInAppPurchaseOption(): Boolean = _buildProvider.showConsumeInAppPurchaseOption

    /**
     * A stored DeepL key is enough on its own; otherwise some database pair must be supported by
     * DeepL.
     */
    override suspend fun isShowDeepL(): Boolean {
        return isDeepLKeyExist() || isDatabasePairsSupportedByDeepL()
    }

    override suspend fun isShowYandexApi(): Boolean {
        // When no database pair can be translated with Yandex, the database path is false and only
        // an existing key can show the option.
        val isShowByDatabase = when {
            isDatabasePairsSupportedByYandex() -> {
                val isShowForRussian = when {
                    // Any Ukrainian signal makes the database path depend solely on the hidden
                    // Yandex preference.
                    isUkrainianLanguageDetected() -> false
                    else -> {
                        val isRussianInDatabases = isRussianInDatabases()
                        val isRussianUser = isRussianInDatabases &&
                            (_osService.uiLanguage.code == Language.RUS.code
                                || _languageModel.nativeLanguage.value.code == Language.RUS.code)
                        // isRussianUser already implies isRussianInDatabases, so this expression
                        // equals isRussianInDatabases.
                        isRussianUser or isRussianInDatabases
                    }
                }
                // Example: a Yandex-supported English–German database with no Russian pair and no
                // Ukrainian signal yields false here unless the hidden preference is on.
                isShowForRussian or isYandexOptionHiddenEnabled()
            }
            else -> false
        }
        return isYandexKeyExist() || isShowByDatabase
    }

    /**
     * Multitran depends only on the hidden preference, not on keys or databases.
     */
    override fun isShowMultitran(): Boolean = isMultitranOptionHiddenEnabled()

    override fun isShowFaq(): Boolean {
        // Shown when the remote config lists at least one FAQ link.
        val cnt = _remoteLinksConfig.faqLinks.count()
        return cnt > 0
    }

    override fun isShowGoogleSheetImport(): Boolean {
        return !_remoteLinksConfig.googleSheetPickerUrl.isBlank()
    }

    override fun isShowPcCreator(): Boolean {
        // This uses isEmpty rather than isBlank, so a whitespace-only link still shows the PC
        // creator entry.
        val value = _remoteLinksConfig.pcCreatorLink.isEmpty()
        return !value
    }

    override fun isShowEmailSupport(): Boolean {
        val value = _remoteLinksConfig.mainSupportEmail.isBlank()
        return !value
    }

    override fun isShowFacebook(): Boolean {
        val value = _remoteLinksConfig.facebookLink.isBlank()
        return !value
    }

    override fun isShowInstagram(): Boolean {
        val value = _remoteLinksConfig.instagramLink.isBlank()
        return !value
    }

    override fun isShowTelegram(): Boolean {
        val value = _remoteLinksConfig.telegramLink.isBlank()
        return !value
    }

    override fun isShowVk(): Boolean {
        // Without a link VK stays hidden, whatever the locale.
        if (_remoteLinksConfig.vkLink.isBlank()) {
            return false
        }
        val countriesByDevice = _osService.countriesByDevice

        // Branches run in order and the first match hides VK. No Ukraine or India device country
        // and no Ukrainian signal are allowed, a database must include Russian, and all three
        // language settings must be Russian. Only then does a Russia device country decide the
        // result.
        val value = when {
            countriesByDevice.contains(Country.Ukraine) -> {
                false
            }
            countriesByDevice.contains(Country.India) -> {
                false
            }
            isUkrainianLanguageDetected() -> {
                false
            }
            !isRussianInDatabases() -> {
                false
            }
            _osService.uiLanguage.code != Language.RUS.code -> {
                false
            }
            _languageModel.nativeLanguage.value.code != Language.RUS.code -> {
                false
            }
            _uiLocaleService.language.code != Language.RUS.code -> {
                false
            }
            else -> {
                countriesByDevice.contains(Country.Russia)
            }
        }
        return value
    }

    override fun isShowYouTube(): Boolean {
        val value = _remoteLinksConfig.youTubeLink.isBlank()
        return !value
    }

    override fun isShowWhatsApp(): Boolean {
        val value = _remoteLinksConfig.whatsAppLink.isBlank()
        return !value
    }

    private fun isYandexOptionHiddenEnabled(): Boolean {
        return _hiddenOptionPreferences.isYandexEnabled()
    }

    private suspend fun isYandexKeyExist(): Boolean {
        return _apiKeysGlobalState.isYandexApiKeyExist()
    }

    private suspend fun isDeepLKeyExist(): Boolean {
        return _apiKeysGlobalState.isDeepLApiKeyExist()
    }

    private fun isMultitranOptionHiddenEnabled(): Boolean {
        return _hiddenOptionPreferences.isMultitranEnabled()
    }

    /**
     * True when the database model reports at least one pair translatable with Yandex.
     */
    private fun isDatabasePairsSupportedByYandex(): Boolean {
        val supportedLanguagePair =
            _databaseModel.getTranslatableLanguagePairs(listOf(TranslatorType.YANDEX))
        return supportedLanguagePair.isNotEmpty()
    }

    private fun isUkrainianLanguageDetected(): Boolean {
        // A Ukrainian pair in the current database counts as a signal, and so does a Ukrainian
        // native language, UI language or device country.
        val existUkrainianLanguageInDatabases = _databaseModel.database.getLanguagePairs()
            .find { languagePair ->
                languagePair.languages.contains(Language.UKR)
            } != null

        return existUkrainianLanguageInDatabases
                || _languageModel.nativeLanguage.value.code == Language.UKR.code
                || _osService.uiLanguage.code == Language.UKR.code
                || _osService.countriesByDevice.contains(Country.Ukraine)
    }

    private fun isDatabasePairsSupportedByDeepL(): Boolean {
        val supportedLanguagePair =
            _translatorService.getLanguagePairsSupportedByTranslator(TranslatorType.DEEPL)

        // Each database pair is matched against the DeepL pairs through containsBoth on its two
        // languages. The first match returns true; an empty list on either side gives false.
        val containsSupportedPairExceptSameLanguage = _databaseModel
            .databaseLanguagePairs
            .any { lanPair1 ->
                supportedLanguagePair.any { lanPair2 ->
                    lanPair2.containsBoth(
                        lanPair1.first, lanPair1.second
                    )
                }
            }
        return containsSupportedPairExceptSameLanguage
    }

    /**
     * Languages are compared by code, so any pair side with the Russian code matches.
     */
    private fun isRussianInDatabases() =
        _databaseModel.database.getLanguagePairs().any { languagePair ->
            languagePair.first.code == Language.RUS.code
                || languagePair.second.code == Language.RUS.code
        }

}
