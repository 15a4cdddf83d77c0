/*
 * Lists app version codes, each an id with an optional release name. getByIdOrUnknown maps a raw
 * code back to its entry.
 */
package com.syladex.fc.updates.enums

enum class AppVersion(val id: Int, val fullname: String? = null) {
    UNKNOWN(-1),
    DEFAULT_VERSION_CODE(17),
    VERSION_UPDATE_GAME_IN_REPEAT_MODE(92, "2.4.9"), 
    VERSION_CODE_FOR_YANDEX_DICTIONARY(125),
    VERSION_CODE_FOR_LEITNER_SYSTEM(131),
    VERSION_CODE_FOR_SUBSCRIPTION_SYSTEM(149),
    VERSION_CODE_FOR_SAF(161),
    VERSION_CODE_FOR_GOOGLE_DRIVE_SUPPORT(173),
    VERSION_CODE_FOR_AUTO_PLAYER(210, "4.1.0"),
    VERSION_CODE_FOR_THEMES_MANAGER(251, "4.3.1"),
    VERSION_CODE_FOR_DEEPL_API_FREE_SUPPORT(285, "4.7.1"),
    VERSION_CODE_FOR_EXTENDED_TTS_SETTINGS(303, "4.9.1"),
    VERSION_CODE_FOR_NEW_UI_TRANSLATIONS_ARABIC(345, "4.11.5"),
    VERSION_CODE_FOR_UI_SWITCHER(355, "4.11.15"),
    VERSION_CODE_FOR_BOXES_LESS_THAN_A_DAY(370, "4.15.1"),
    VERSION_CODE_FOR_SYSTEM_HEALTH(401, "4.15.41"),
    VERSION_CODE_FOR_NEW_APP_ICON_022025(405, "4.17.1"),
    VERSION_CODE_FOR_GAME_FIELD_SCROLLING_120525(427, "4.27.1"),
    VERSION_CODE_FOR_DEEPL_FIXES(501, "5.1.0");

    companion object {
        fun getByIdOrUnknown(id: Int): AppVersion {
            // The search is linear in declaration order. An id with no match, such as 200, gives
            // UNKNOWN rather than null.
            return entries.find { it.id == id } ?: UNKNOWN
        }
    }
}
