/*
 * Maps each translation result code to a localized message and to a theme color attribute, so the
 * UI can show status text in a matching color. getString resolves the chosen string resource
 * through the injected localizer, while getTextColorId returns a raw attribute id that the caller
 * must resolve against the current theme. The two methods share no state and can be called in any
 * order.
 */
package com.syladex.fc.presentation.strings_provider

import H2.Localizer
import com.syladex.fc.R
import w2.TranslationErrorCode

class TranslationErrorCodeStringProvider(private val localizer: Localizer) {

    public fun getString(errorCode: TranslationErrorCode): String {
        return localizer.getString(
            when (errorCode) {
                TranslationErrorCode.ERR_NO_INTERNET_CONNECTION -> R.string.err_no_internet_connection
                TranslationErrorCode.ERR_KEY_NOT_SET -> R.string.err_key_not_set
                TranslationErrorCode.ERR_KEY_INVALID -> R.string.err_key_invalid
                TranslationErrorCode.ERR_KEY_BLOCKED -> R.string.err_key_blocked
                TranslationErrorCode.ERR_DAILY_REQ_LIMIT_EXCEEDED -> R.string.err_daily_req_limit_exceeded
                TranslationErrorCode.ERR_NOT_SUPPORTED -> R.string.err_not_supported
                TranslationErrorCode.ERR_TEXT_TOO_LONG -> R.string.err_text_too_long
                TranslationErrorCode.ERR_LANG_NOT_SUPPORTED -> R.string.err_lang_not_supported
                // OK is routed through the same provider and shows the language-detected message,
                // while any code not listed falls back to the undefined-error text.
                TranslationErrorCode.OK -> R.string.suc_lang_detected
                else ->R.string.error_undefined
            })
    }

    /**
     * The return type is the Int attribute id inferred from the branches; codes not listed fall
     * back to the warning color.
     */
    public fun getTextColorId(errorCode: TranslationErrorCode) =
        when (errorCode) {
            TranslationErrorCode.ERR_NO_INTERNET_CONNECTION -> R.attr.lxz_errorTextColor
            // A missing key is shown in the normal text color rather than as an error.
            TranslationErrorCode.ERR_KEY_NOT_SET -> R.attr.lxz_normalTextColor
            TranslationErrorCode.ERR_KEY_INVALID -> R.attr.lxz_errorTextColor
            TranslationErrorCode.ERR_KEY_BLOCKED  -> R.attr.lxz_warningTextColor
            TranslationErrorCode.ERR_DAILY_REQ_LIMIT_EXCEEDED  -> R.attr.lxz_warningTextColor
            TranslationErrorCode.ERR_NOT_SUPPORTED -> R.attr.lxz_warningTextColor
            TranslationErrorCode.ERR_TEXT_TOO_LONG  -> R.attr.lxz_errorTextColor
            TranslationErrorCode.ERR_LANG_NOT_SUPPORTED -> R.attr.lxz_errorTextColor
            TranslationErrorCode.OK -> R.attr.lxz_successTextColor
            else ->R.attr.lxz_warningTextColor
        }
}
