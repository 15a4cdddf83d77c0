/*
 * Enumerates ad placements, each with an internal unitId string; the first two differ from their
 * constant names, the rest repeat them.
 */
package com.syladex.fc.infrastructure.services.ads.enums

enum class AdType(internal val unitId: String) {
    EDIT_WORD_NATIVE("adEditWordId"),
    IMPORT_CATEGORIES_REWARDED("adImportCategoriesId"),
    MAIN_ACTIVITY_BOTTOM_BANNER("MAIN_ACTIVITY_BOTTOM_BANNER"),
    WORDS_LIST_ACTIVITY_BOTTOM_BANNER("WORDS_LIST_ACTIVITY_BOTTOM_BANNER"),
    EDIT_WORD_ACTIVITY_TOP_BANNER("EDIT_WORD_ACTIVITY_TOP_BANNER"),
}
