/*
 * Declares which translator options to show and how translation error codes become user-facing
 * messages.
 */
package com.syladex.fc.translation

import com.syladex.fc.domain.enums.ErrorCode

interface TranslationHelper {

    fun isShowYandexApi(): Boolean

    fun isShowDeepL(): Boolean

    fun isShowMultitran(): Boolean

    fun getErrorCodeMessage(errorCode: ErrorCode): String

}
