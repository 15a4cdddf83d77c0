package com.syladex.fc.infrastructure.configurations.remote_config

import com.syladex.core.languages.LanguageType as Language3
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
 * Reads link settings from Firebase Remote Config on every call, with nothing cached. Empty remote
 * values fall back to the parameter's own default.
 */
class AndroidRemoteLinksConfig(
    private val _remoteConfig: FirebaseRemoteConfig,
    private val _cores: CoreProviders
): RemoteLinksConfig {

    /**
     * Parses the parameter as a flat JSON object of language code to link. An empty value,
     * malformed JSON or non-string values give an empty map, and parse errors are logged rather
     * than thrown.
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
        // getString returns "" when the key has no value, so an unset key and one set to "" both
        // fall back to defaultValue.
        return if(res == "") rcp.defaultValue.toString() else res
    }

    override fun getAdsId(type: AdsIdType): String {
        val rcp = RemoteAdsIds.getRemoteName(type)
        // A type with an empty remote name skips the remote lookup. An empty result from either
        // path uses the localized resource string, so the result is non-empty only if that
        // resource is.
        val res = if(rcp.isNotEmpty()) _remoteConfig.getString(rcp) else ""
        return if(res.isEmpty()) {
            val localResId = RemoteAdsIds.getDefaultValueId(type)
            _cores.localizer.getString(localResId)
        } else res
    }

    /**
     * Returns the DeepL API key request link for the specified language
     */
    override fun getDeepLApiKeyLink(language: Language3): String {
        // Fallback order is the requested language code, then the English entry, then "". On a
        // miss the map is fetched and parsed again.
        return getDeepLInfoLinks()[language.code] ?: getDeepLInfoLinks()[Language3.ENG.code] ?: ""
    }

    override fun getDeepLInfoLinks(): Map<String, String> {
        return getMapParameters(RemoteLinksConfigParameters.DEEPL_API_INFO_LINKS)
    }

    override fun getFacebookLink(): String {
        return getStringParameters(RemoteLinksConfigParameters.FACEBOOK_LINK)
    }

    /**
     * Returns FAQ link for the specified language
     */
    override fun getFaqLink(language: Language3): String {
        return getFaqLinks()[language.code] ?: getFaqLinks()[Language3.ENG.code] ?: ""
    }

    override fun getFaqLinks(): Map<String, String> {
        return getMapParameters(RemoteLinksConfigParameters.FAQ_LINKS)
    }

    override fun getGoogleSheetPickerUrl(): String {
        return getStringParameters(RemoteLinksConfigParameters.GOOGLE_SHEET_PICKER_URL)
    }

    override fun getImportFormatFAQLink(language: Language3): String {
        return getImportFormatLinks()[language.code] ?: getImportFormatLinks()[Language3.ENG.code] ?: ""
    }

    override fun getImportFormatLinks(): Map<String, String> {
        return getMapParameters(RemoteLinksConfigParameters.FAQ_IMPORT_FORMAT_LINKS)
    }

    override fun getInstagramLink(): String {
        return getStringParameters(RemoteLinksConfigParameters.INSTAGRAM_LINK)
    }

    /**
     * Unlike the methods above, the map is parsed once here and reused for both lookups.
     */
    override fun getLegalNoticeLink(language: Language3): String {
        val values = getMapParameters(RemoteLinksConfigParameters.LEGAL_NOTICE_LINKS)
        return values[language.code] ?: values[Language3.ENG.code] ?: ""
    }

    override fun getMainSupportEmail(): String {
        return getStringParameters(RemoteLinksConfigParameters.MAIN_SUPPORT_EMAIL)
    }

    override fun getPcCreatorLink(): String {
        return getStringParameters(RemoteLinksConfigParameters.PC_CREATOR_LINK)
    }

    override fun getPrivacyPolicyLink(language: Language3): String {
        val values = getMapParameters(RemoteLinksConfigParameters.PRIVACY_POLICY_LINKS)
        return values[language.code] ?: values[Language3.ENG.code] ?: ""
    }

    /**
     * Builds a diagnostic text dump. Every value is read fresh, so each map parameter is parsed
     * again here. Privacy, terms and legal entries show their whole maps rather than one language.
     */
    override fun getReport(): String {
        return StringBuilder().apply {
            append("mainSupportEmail: ")
            append(getMainSupportEmail())
            append("\nwhatsAppLink: ")
            append(getWhatsAppLink())
            append("\ntelegramLink: ")
            append(getTelegramLink())
            append("\nfaq links: ")
            append(getFaqLinks())
            append("\nvoice links: ")
            append(getVoiceDoNotWorkLinks())
            append("\nimport format links: ")
            append(getImportFormatLinks())
            append("\nfacebook links: ")
            append(getFacebookLink())
            append("\nvk links: ")
            append(getVkLink())
            append("\ninstagramLink links: ")
            append(getInstagramLink())
            append("\nyouTubeLink links: ")
            append(getYouTubeLink())
            append("\ngoogle sheet picker url: ")
            append(getGoogleSheetPickerUrl())
            append("\npc creator link: ")
            append(getPcCreatorLink())
            append("\nprivacy policy links: ")
            append(getMapParameters(RemoteLinksConfigParameters.PRIVACY_POLICY_LINKS))
            append("\nterms of use links: ")
            append(getMapParameters(RemoteLinksConfigParameters.TERMS_OF_USE_LINKS))
            append("\nlegal notice links: ")
            append(getMapParameters(RemoteLinksConfigParameters.LEGAL_NOTICE_LINKS))
            append("\nads ids: \n")
            // Lists every AdsIdType, including those whose id comes from the localized fallback.
            AdsIdType.entries.forEach {
                append("${it.name}: ${getAdsId(it)}\n")
            }
        }.toString()
    }

    override fun getTelegramLink(): String {
        return getStringParameters(RemoteLinksConfigParameters.TELEGRAM_LINK)
    }

    override fun getTermsOfUseLink(language: Language3): String {
        val values = getMapParameters(RemoteLinksConfigParameters.TERMS_OF_USE_LINKS)
        return values[language.code] ?: values[Language3.ENG.code] ?: ""
    }

    override fun getVkLink(): String {
        return getStringParameters(RemoteLinksConfigParameters.VK_LINK)
    }

    override fun getVoiceDoNotWorkLink(language: Language3): String {
        return getVoiceDoNotWorkLinks()[language.code] ?: getVoiceDoNotWorkLinks()[Language3.ENG.code] ?: ""
    }

    override fun getVoiceDoNotWorkLinks(): Map<String, String> {
        return getMapParameters(RemoteLinksConfigParameters.FAQ_VOICE_DO_NOT_WORK_LINKS)
    }

    override fun getWhatsAppLink(): String {
        return getStringParameters(RemoteLinksConfigParameters.WHATSAPP_LINK)
    }

    override fun getYandexApiKeyLink(language: Language3): String {
        return getYandexInfoLinks()[language.code] ?: getYandexInfoLinks()[Language3.ENG.code] ?: ""
    }

    override fun getYandexInfoLinks(): Map<String, String> {
        return getMapParameters(RemoteLinksConfigParameters.YANDEX_API_INFO_LINKS)
    }

    override fun getYouTubeLink(): String {
        return getStringParameters(RemoteLinksConfigParameters.YOUTUBE_LINK)
    }


}
