/*
 * Declares the visibility checks for translation providers and the VK icon.
 */
package com.syladex.fc.infrastructure.services.translations

interface TranslationVisibilityHelper {
    suspend fun isShowDeepL(): Boolean
    suspend fun isShowYandexApi(): Boolean
    fun isShowMultitran(): Boolean
    fun isShowVkIcon(): Boolean
}
