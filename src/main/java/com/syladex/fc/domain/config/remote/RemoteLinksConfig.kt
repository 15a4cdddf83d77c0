package com.syladex.fc.domain.config.remote

import com.syladex.core.languages.LanguageType as Language3

/**
 * The language maps are keyed by String; each matching getter takes a Language3 and returns one
 * link for it.
 */
interface RemoteLinksConfig {
    fun getAdsId(type: AdsIdType): String
    val report: String
    val faqLinks: Map<String, String>
    fun getFaqLink(language: Language3): String

    val importFormatLinks: Map<String, String>
    fun getImportFormatFAQLink(language: Language3): String

    val youTubeLink: String
    val vkLink: String
    val facebookLink: String
    val telegramLink: String
    val instagramLink: String
    val whatsAppLink: String
    val pcCreatorLink: String
    val mainSupportEmail: String

    val voiceDoNotWorkLinks: Map<String, String>
    fun getVoiceDoNotWorkLink(language: Language3): String

    val yandexInfoLinks: Map<String, String>
    fun getYandexApiKeyLink(language: Language3): String

    val deepLInfoLinks: Map<String, String>
    fun getDeepLApiKeyLink(language: Language3): String

    fun getLegalNoticeLink(language: Language3): String
    fun getPrivacyPolicyLink(language: Language3): String
    fun getTermsOfUseLink(language: Language3): String

    val googleSheetPickerUrl: String
}
