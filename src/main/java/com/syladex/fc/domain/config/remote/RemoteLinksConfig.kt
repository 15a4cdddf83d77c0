/*
 * Declares the read-only, remotely configured strings the app consumes. These cover an ad unit id
 * per placement and a report string. They also cover per-language help, API-key info and legal
 * links, social and support contacts, and a sheet picker URL.
 */
package com.syladex.fc.domain.config.remote

import com.syladex.core.languages.LanguageType

/**
 * The language maps are keyed by String; each matching getter takes a LanguageType and returns one
 * link for it.
 */
interface RemoteLinksConfig {
    /**
     * Returns the ad unit id for one AdsIdType placement.
     */
    fun getAdsId(type: AdsIdType): String
    val report: String
    val faqLinks: Map<String, String>
    fun getFaqLink(language: LanguageType): String

    val importFormatLinks: Map<String, String>
    fun getImportFormatFAQLink(language: LanguageType): String

    val youTubeLink: String
    val vkLink: String
    val facebookLink: String
    val telegramLink: String
    val instagramLink: String
    val whatsAppLink: String
    val pcCreatorLink: String
    val mainSupportEmail: String

    val voiceDoNotWorkLinks: Map<String, String>
    fun getVoiceDoNotWorkLink(language: LanguageType): String

    val yandexInfoLinks: Map<String, String>
    fun getYandexApiKeyLink(language: LanguageType): String

    val deepLInfoLinks: Map<String, String>
    fun getDeepLApiKeyLink(language: LanguageType): String

    fun getLegalNoticeLink(language: LanguageType): String
    fun getPrivacyPolicyLink(language: LanguageType): String
    fun getTermsOfUseLink(language: LanguageType): String

    val googleSheetPickerUrl: String
}
