/*
 * Contract for the yes-or-no visibility queries the UI makes about build-only options, translator
 * choices, social and support links, FAQ, PC creator and Google Sheet import. Only the DeepL and
 * Yandex queries suspend; the rest are plain functions.
 */
package com.syladex.fc.domain.services.visibility

interface VisibilityControlsProvider {
    fun isAutoPlayInForcedMode(): Boolean
    fun isShowCrashlyticsTestPreferences(): Boolean
    fun isShowConsumeInAppPurchaseOption(): Boolean


    suspend fun isShowDeepL(): Boolean
    suspend fun isShowYandexApi(): Boolean
    fun isShowMultitran(): Boolean


    fun isShowInstagram(): Boolean
    fun isShowEmailSupport(): Boolean
    fun isShowFacebook(): Boolean
    fun isShowYouTube(): Boolean
    fun isShowTelegram(): Boolean
    fun isShowWhatsApp(): Boolean
    fun isShowVk(): Boolean

    fun isShowFaq(): Boolean
    fun isShowPcCreator(): Boolean
    fun isShowGoogleSheetImport(): Boolean
}
