/*
 * Names each link, email and URL parameter read from remote config, each with its remote key and a
 * default value.
 */
package com.syladex.fc.infrastructure.configurations.remote_config.enums

/**
 * defaultValue is typed Any, so a reader must cast it; every entry shown holds a String.
 */
enum class RemoteLinksConfigParameters(val remoteName: String, val defaultValue: Any) {
    FAQ_LINKS("faq_links", ""),
    PC_CREATOR_LINK("pc_creator_link", ""),
    FAQ_VOICE_DO_NOT_WORK_LINKS("faq_voice_do_not_work_links", ""),
    FAQ_IMPORT_FORMAT_LINKS("faq_import_format_links", ""),

    MAIN_SUPPORT_EMAIL("main_support_email", ""),
    WHATSAPP_LINK("whatsapp_link", ""),
    TELEGRAM_LINK("telegram_link", ""),
    FACEBOOK_LINK("facebook_link", ""),
    INSTAGRAM_LINK("instagram_link", ""),
    VK_LINK("vk_link", ""),
    YOUTUBE_LINK("youtube_link", ""),

    DEEPL_API_INFO_LINKS("deepl_api_info_links", ""),
    YANDEX_API_INFO_LINKS("yandex_api_info_links", ""),

    GOOGLE_SHEET_PICKER_URL("google_sheet_picker_url", ""),

    /**
     * This default and the two below are JSON objects keyed by language code, with only an "en"
     * entry.
     */
    PRIVACY_POLICY_LINKS("privacy_policy_links", "{\"en\": \"https://vocab-app.example/privacy_policy\"}"),
    TERMS_OF_USE_LINKS("terms_of_use_links", "{\"en\": \"https://vocab-app.example/terms-of-use-page\"}"),
    LEGAL_NOTICE_LINKS("legal_notice_links", "{\"en\": \"https://vocab-app.example/impressum\"}")

}
