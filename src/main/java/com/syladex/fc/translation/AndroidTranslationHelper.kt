package com.syladex.fc.translation

import Y1.KnownLanguage

import com.syladex.fc.R
import com.syladex.fc.dialogfragments.models.LanguageModel
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.preferences.HiddenOptionPreferences
import com.syladex.fc.util.OsService

import com.syladex.fc.domain.enums.ErrorCode

import s2.Localizer

/**
 * Decides which translator options are offered, and turns translation error codes into localized
 * text.
 */
class AndroidTranslationHelper(
    private val languageModel: LanguageModel,
    private val translationModel: TranslationModel,
    private val databaseModel: DatabaseModel,
    private val translatorService: AbstractTranslatorService,
    private val osService: OsService,
    private val hiddenOptionPreferences: HiddenOptionPreferences,
    private val localizer: Localizer
): TranslationHelper {

    private fun isYandexKeyExist(): Boolean {
        return translationModel.yandexApiKey.value.isNotEmpty()
    }

    private fun isDeepLKeyExist(): Boolean {
        return translationModel.deepLApiKey.value.isNotEmpty()
    }

    private fun isYandexOptionHiddenEnabled(): Boolean {
        return hiddenOptionPreferences.isYandexEnabled
    }

    private fun isMultitranOptionHiddenEnabled(): Boolean {
        return hiddenOptionPreferences.isMultitranEnabled
    }

    /**
     * True if at least one database pair is supported by DeepL, not necessarily all of them.
     */
    private fun isDatabasePairsSupportedByDeepL(): Boolean {
        val deepLLanguagePairs = translatorService.getLanguagePairsSupportedByTranslator(TranslatorType.DEEPL)
        return databaseModel.databaseLanguagePairs.any { dbPair ->
            deepLLanguagePairs.any { it.matches(dbPair.first, dbPair.second) } }
    }

    private fun isDatabasePairsSupportedByYandex(): Boolean {
        return databaseModel.getTranslatableLanguagePairs(listOf(TranslatorType.YANDEX)).isNotEmpty()
    }

    /**
     * Ukrainian counts as detected if any database pair contains it, or if it is the native or UI
     * language.
     */
    private fun isUkrainianLanguageDetected(): Boolean {
        // how determine that Ukrainian Language is appeared?
        if (databaseModel.databaseList.languagePairs.firstOrNull {
            it.containsLanguage(KnownLanguage.UKR) } != null) {
            return true
        }
        if (languageModel.nativeLanguage.value.id == KnownLanguage.UKR.id
            || osService.getUiLanguage().id == KnownLanguage.UKR.id) {
            return true
        }
        return false
    }

    private fun isRussianInDatabases(): Boolean {
        return databaseModel.databaseList.languagePairs.any { pair -> pair.first.id == KnownLanguage.RUS.id ||
                pair.second.id == KnownLanguage.RUS.id }
    }

    /**
     * Codes not listed here fall back to the general error message.
     */
    override fun getErrorCodeMessage(errorCode: ErrorCode): String {
        val resId = when(errorCode) {
            ErrorCode.OK -> R.string.translation_error_code_ok
            ErrorCode.ERR_LANG_NOT_SUPPORTED -> R.string.translation_error_code_err_lang_not_supported
            ErrorCode.ERR_KEY_BLOCKED -> R.string.translation_error_code_err_key_blocked
            ErrorCode.ERR_KEY_INVALID -> R.string.translation_error_code_err_key_invalid
            ErrorCode.ERR_DAILY_REQ_LIMIT_EXCEEDED -> R.string.translation_error_code_err_daily_req_limit_exceeded
            ErrorCode.ERR_NO_INTERNET_CONNECTION -> R.string.translation_error_code_err_no_internet_connection
            ErrorCode.ERR_KEY_NOT_SET -> R.string.translation_error_code_err_key_not_set
            ErrorCode.ERR_TEXT_TOO_LONG -> R.string.translation_error_code_err_text_too_long
            else -> R.string.translation_error_code_err_general_error
        }
        return localizer.getString(resId)
    }

    override fun isShowYandexApi(): Boolean {
        // A saved key always shows Yandex. Otherwise a Yandex-translatable pair is required, plus
        // either the hidden option or Russian in the databases with no Ukrainian detected. Because
        // of the trailing isRussianInDatabases() term, the UI and native language checks do not
        // change the result.
        return if (isYandexKeyExist()) true else
            (isDatabasePairsSupportedByYandex() && (
                    (!isUkrainianLanguageDetected() &&
                        ((isRussianInDatabases() && (osService.getUiLanguage().id == KnownLanguage.RUS.id
                                || languageModel.nativeLanguage.value.id == KnownLanguage.RUS.id))
                        || isRussianInDatabases()))
                    || isYandexOptionHiddenEnabled()))
    }

    override fun isShowDeepL(): Boolean {
        // A saved key shows DeepL even when no database pair is supported.
        return isDeepLKeyExist() || isDatabasePairsSupportedByDeepL()
    }

    override fun isShowMultitran(): Boolean {
        return isMultitranOptionHiddenEnabled()
    }

}
