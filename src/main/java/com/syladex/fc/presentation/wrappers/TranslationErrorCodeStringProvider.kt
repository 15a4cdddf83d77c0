/*
 * Turns a translation ErrorCode into the text, text color and background color used to show
 * translation status. The three methods switch on the same nullable code independently, so a new
 * code must be added to each by hand. The string is resolved through the Localizer at once, while
 * the colors are returned as theme attribute ids for the caller to resolve.
 */
package com.syladex.fc.presentation.wrappers

import androidx.annotation.AttrRes
import com.syladex.fc.R
import app.util2.Localizer
import com.syladex.fc.domain.enums.ErrorCode

class TranslationErrorCodeStringProvider(
    private val localizer: Localizer,
) {
    fun getString(translatorErrorCode: ErrorCode?): String {
        val resId: Int =
            when (translatorErrorCode) {
                ErrorCode.OK -> R.string.dialog_enter_yandex_api_key_textview_status_ok
                ErrorCode.ERR_NO_INTERNET_CONNECTION -> R.string.translation_error_key_no_internet_connection
                ErrorCode.ERR_KEY_NOT_SET -> R.string.translation_error_key_not_set
                ErrorCode.ERR_KEY_INVALID -> R.string.translation_error_key_invalid
                ErrorCode.ERR_KEY_BLOCKED -> R.string.translation_error_key_blocked
                ErrorCode.ERR_NOT_SUPPORTED -> R.string.translation_yandex_not_supported
                ErrorCode.ERR_DAILY_REQ_LIMIT_EXCEEDED -> R.string.translation_error_key_limit_exceeded
                ErrorCode.ERR_TEXT_TOO_LONG -> R.string.translation_error_key_text_too_long
                ErrorCode.ERR_LANG_NOT_SUPPORTED -> R.string.translation_error_key_language_direction_not_supported
                else -> R.string.translation_error_key_some
            }
        return localizer.getString(resId)
    }

    @AttrRes
    fun getTextColorId(translatorErrorCode: ErrorCode?): Int {
        // Codes are grouped by severity: OK is success, a missing connection is a warning, an
        // unset key or an unsupported feature is neutral, and the other listed codes are errors.
        return when (translatorErrorCode) {
            ErrorCode.OK -> R.attr.stroke_success_strong
            ErrorCode.ERR_NO_INTERNET_CONNECTION -> R.attr.stroke_warning_strong
            ErrorCode.ERR_KEY_NOT_SET -> R.attr.stroke_neutral_strong
            ErrorCode.ERR_KEY_INVALID -> R.attr.stroke_error_strong
            ErrorCode.ERR_KEY_BLOCKED -> R.attr.stroke_error_strong
            ErrorCode.ERR_NOT_SUPPORTED -> R.attr.stroke_neutral_strong
            ErrorCode.ERR_DAILY_REQ_LIMIT_EXCEEDED -> R.attr.stroke_error_strong
            ErrorCode.ERR_TEXT_TOO_LONG -> R.attr.stroke_error_strong
            ErrorCode.ERR_LANG_NOT_SUPPORTED -> R.attr.stroke_error_strong
            else -> R.attr.stroke_error_strong
        }
    }

    @AttrRes
    fun getBackgroundColorId(translatorErrorCode: ErrorCode?): Int {
        // Uses the same grouping as getTextColorId, pairing each stroke attribute with its fill
        // counterpart; null and unlisted codes get the error fill, which matches the generic error
        // text.
        return when (translatorErrorCode) {
            ErrorCode.OK -> R.attr.fill_success
            ErrorCode.ERR_NO_INTERNET_CONNECTION -> R.attr.fill_warning
            ErrorCode.ERR_KEY_NOT_SET -> R.attr.fill_neutral
            ErrorCode.ERR_KEY_INVALID -> R.attr.fill_error
            ErrorCode.ERR_KEY_BLOCKED -> R.attr.fill_error
            ErrorCode.ERR_NOT_SUPPORTED -> R.attr.fill_neutral
            ErrorCode.ERR_DAILY_REQ_LIMIT_EXCEEDED -> R.attr.fill_error
            ErrorCode.ERR_TEXT_TOO_LONG -> R.attr.fill_error
            ErrorCode.ERR_LANG_NOT_SUPPORTED -> R.attr.fill_error
            else -> R.attr.fill_error
        }
    }
}
