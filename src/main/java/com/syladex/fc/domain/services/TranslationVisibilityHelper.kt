/*
 * Declares checks for whether each translation option is shown.
 */
package com.syladex.fc.domain.services

interface TranslationVisibilityHelper {
    suspend fun isShowDeepL(): Any?
    suspend fun isShowYandexApi(): Any?
    fun isShowMultitran(): Boolean
    fun isShowVkIcon(): Boolean
}
