/*
 * Reads link, contact and ad-unit settings from Firebase Remote Config and serves them through
 * RemoteLinksConfig. Plain values go through getStringParameters, which falls back to each
 * parameter's own default when the remote string is empty. Per-language values are JSON objects
 * that getMapParameters decodes into maps keyed by language code. The get...Link methods then try
 * the caller's language, then the key of LanguageType.ENG, then an empty string. Ad ids fall back
 * to a localized string resource instead, and nothing is cached, so every property and method
 * reads the remote config again on each call.
 */
package com.syladex.fc.infrastructure.configurations.remote_config

import com.syladex.core.languages.LanguageType
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.syladex.fc.domain.config.remote.AdsIdType
import com.syladex.fc.domain.config.remote.RemoteLinksConfig
import com.syladex.fc.infrastructure.configurations.remote_config.enums.RemoteAdsIds
import com.syladex.fc.infrastructure.configurations.remote_config.enums.RemoteLinksConfigParameters
import com.syladex.fc.infrastructure.providers.core.CoreProviders
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Both collaborators are only read: _cores supplies the logger for decode failures and the
 * localizer for ad-id defaults.
 */
class AndroidRemoteLinksConfig(
    private val _remoteConfig: FirebaseRemoteConfig,
    private val _cores: CoreProviders
): RemoteLinksConfig {

    /**
     * Decodes a flat JSON object of string to string, so {"de":"a","fr":"b"} becomes a two-entry
     * map. Text that is not a JSON object, or any non-string value in it, throws inside the try.
     * That error is logged and an empty map is returned, the same result as an empty string.
     */
    private fun getMapParameters(rcp: RemoteLinksConfigParameters): Map<String, String> {
        try {
            val data = getStringParameters(rcp)
            if(data != ""){
                return Json.decodeFromString(
                    MapSerializer(
                        String.serializer(), String.serializer()), data)
            }
        }catch (ex: Exception){
            _cores.log.error("AndroidRemoteLinksConfig::getMapParameters error: ${ex.message}", ex)
        }
        return emptyMap()
    }

    private fun getStringParameters(rcp: RemoteLinksConfigParameters): String {
        val res = _remoteConfig.getString(rcp.remoteName)
        // An empty remote value counts as unset and the enum's defaultValue is used, so the remote
        // side cannot blank out a link.
        return if(res == "") rcp.defaultValue.toString() else res
    }

    override fun getAdsId(type: AdsIdType): String {
        val rcp = RemoteAdsIds.getRemoteName(type)
        // RemoteAdsIds may give an empty remote name for a type; the remote lookup is then skipped
        // and res stays empty.
        val res = if(rcp.isNotEmpty()) _remoteConfig.getString(rcp) else ""
        return if(res.isEmpty()) {
            // With no remote name or no remote value, the id comes from a localized string
            // resource chosen for this type.
            val localResId = RemoteAdsIds.getDefaultValueId(type)
            _cores.localizer.getString(localResId)
        } else res
    }

    /**
     * Returns the DeepL API key request link for the specified language
     */
    override fun getDeepLApiKeyLink(language: LanguageType): String {
        // For a language code with no entry, the lookup retries with the key of LanguageType.ENG.
        // If that key is also missing, or the map failed to decode and came back empty, the result
        // is an empty string.
        return deepLInfoLinks[language.locale.language] ?: deepLInfoLinks[LanguageType.ENG.locale.language] ?: ""
    }

    override val deepLInfoLinks: Map<String, String> get() {
        return getMapParameters(RemoteLinksConfigParameters.DEEPL_API_INFO_LINKS)
    }

    override val facebookLink: String get() {
        return getStringParameters(RemoteLinksConfigParameters.FACEBOOK_LINK)
    }

    /**
     * Returns FAQ link for the specified language
     */
    override fun getFaqLink(language: LanguageType): String {
        return faqLinks[language.locale.language] ?: faqLinks[LanguageType.ENG.locale.language] ?: ""
    }

    override val faqLinks: Map<String, String> get() {
        return getMapParameters(RemoteLinksConfigParameters.FAQ_LINKS)
    }

    override val googleSheetPickerUrl: String get() {
        return getStringParameters(RemoteLinksConfigParameters.GOOGLE_SHEET_PICKER_URL)
    }

    override fun getImportFormatFAQLink(language: LanguageType): String {
        return importFormatLinks[language.locale.language] ?: importFormatLinks[LanguageType.ENG.locale.language] ?: ""
    }

    override val importFormatLinks: Map<String, String> get() {
        return getMapParameters(RemoteLinksConfigParameters.FAQ_IMPORT_FORMAT_LINKS)
    }

    override val instagramLink: String get() {
        return getStringParameters(RemoteLinksConfigParameters.INSTAGRAM_LINK)
    }

    override fun getLegalNoticeLink(language: LanguageType): String {
        // These links have no map property, so the map is decoded here on each call, with the same
        // language, English, empty-string fallback order.
        val values = getMapParameters(RemoteLinksConfigParameters.LEGAL_NOTICE_LINKS)
        return values[language.locale.language] ?: values[LanguageType.ENG.locale.language] ?: ""
    }

    override val mainSupportEmail: String get() {
        return getStringParameters(RemoteLinksConfigParameters.MAIN_SUPPORT_EMAIL)
    }

    override val pcCreatorLink: String get() {
        return getStringParameters(RemoteLinksConfigParameters.PC_CREATOR_LINK)
    }

    override fun getPrivacyPolicyLink(language: LanguageType): String {
        val values = getMapParameters(RemoteLinksConfigParameters.PRIVACY_POLICY_LINKS)
        return values[language.locale.language] ?: values[LanguageType.ENG.locale.language] ?: ""
    }

    /**
     * Builds a multi-line dump of every value this class serves, and each value triggers a fresh
     * read and decode. The three legal maps are decoded directly because they have no map
     * properties. The dump ends with one line per AdsIdType entry showing the resolved id,
     * including any local fallback.
     */
    override val report: String get() {
        return StringBuilder().apply {
            append("mainSupportEmail: ")
            append(mainSupportEmail)
            append("\nwhatsAppLink: ")
            append(whatsAppLink)
            append("\ntelegramLink: ")
            append(telegramLink)
            append("\nfaq links: ")
            append(faqLinks)
            append("\nvoice links: ")
            append(voiceDoNotWorkLinks)
            append("\nimport format links: ")
            append(importFormatLinks)
            append("\nfacebook links: ")
            append(facebookLink)
            append("\nvk links: ")
            append(vkLink)
            append("\ninstagramLink links: ")
            append(instagramLink)
            append("\nyouTubeLink links: ")
            append(youTubeLink)
            append("\ngoogle sheet picker url: ")
            append(googleSheetPickerUrl)
            append("\npc creator link: ")
            append(pcCreatorLink)
            append("\nprivacy policy links: ")
            append(getMapParameters(RemoteLinksConfigParameters.PRIVACY_POLICY_LINKS))
            append("\nterms of use links: ")
            append(getMapParameters(RemoteLinksConfigParameters.TERMS_OF_USE_LINKS))
            append("\nlegal notice links: ")
            append(getMapParameters(RemoteLinksConfigParameters.LEGAL_NOTICE_LINKS))
            append("\nads ids: \n")
            AdsIdType.entries.forEach {
                append("${it.name}: ${getAdsId(it)}\n")
            }
        }.toString()
    }

    override val telegramLink: String get() {
        return getStringParameters(RemoteLinksConfigParameters.TELEGRAM_LINK)
    }

    override fun getTermsOfUseLink(language: LanguageType): String {
        val values = getMapParameters(RemoteLinksConfigParameters.TERMS_OF_USE_LINKS)
        return values[language.locale.language] ?: values[LanguageType.ENG.locale.language] ?: ""
    }

    override val vkLink: String get() {
        return getStringParameters(RemoteLinksConfigParameters.VK_LINK)
    }

    override fun getVoiceDoNotWorkLink(language: LanguageType): String {
        return voiceDoNotWorkLinks[language.locale.language] ?: voiceDoNotWorkLinks[LanguageType.ENG.locale.language] ?: ""
    }

    override val voiceDoNotWorkLinks: Map<String, String> get() {
        return getMapParameters(RemoteLinksConfigParameters.FAQ_VOICE_DO_NOT_WORK_LINKS)
    }

    override val whatsAppLink: String get() {
        return getStringParameters(RemoteLinksConfigParameters.WHATSAPP_LINK)
    }

    override fun getYandexApiKeyLink(language: LanguageType): String {
        return yandexInfoLinks[language.locale.language] ?: yandexInfoLinks[LanguageType.ENG.locale.language] ?: ""
    }

    override val yandexInfoLinks: Map<String, String> get() {
        return getMapParameters(RemoteLinksConfigParameters.YANDEX_API_INFO_LINKS)
    }

    override val youTubeLink: String get() {
        return getStringParameters(RemoteLinksConfigParameters.YOUTUBE_LINK)
    }


}
