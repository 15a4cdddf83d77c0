/*
 * Maps each supported language to a keyboard layout resource and a weight, and checks whether a
 * language pair has keyboards. Several languages share one layout, so removing an entry drops
 * support for that language even when its layout stays in use.
 */
package com.syladex.fc.presentation.features.games.enums

import com.syladex.core.languages.LanguageType
import com.syladex.fc.R

/**
 * Entries that share a layout resource share a weight. FIN is the exception: it has its own layout
 * but the same weight 8 as the Scandinavian group.
 */
enum class SyladexKeyboards(
    val langId: LanguageType,
    val xmlResId: Int,
    val weight: Int) {
    ENG(LanguageType.ENG, R.xml.keyboard_layout_0, 1),
    NLD(LanguageType.DUT, R.xml.keyboard_layout_0, 1),
    FRE(LanguageType.FRE, R.xml.keyboard_layout_0, 1),
    GER(LanguageType.GER, R.xml.keyboard_layout_0, 1),
    ITA(LanguageType.ITA, R.xml.keyboard_layout_0, 1),
    SPA(LanguageType.SPA, R.xml.keyboard_layout_0, 1),
    POR(LanguageType.POR, R.xml.keyboard_layout_0, 1),
    HUN(LanguageType.HUN, R.xml.keyboard_layout_0, 1),

    RUS(LanguageType.RUS, R.xml.keyboard_layout_32, 2),
    BUL(LanguageType.BUL, R.xml.keyboard_layout_44, 3),
    POL(LanguageType.POL, R.xml.keyboard_layout_25, 4),
    UKR(LanguageType.UKR, R.xml.keyboard_layout_45, 5),
    TUR(LanguageType.TUR, R.xml.keyboard_layout_17, 6),
    CES(LanguageType.CES, R.xml.keyboard_layout_38, 7),

    FIN(LanguageType.FIN, R.xml.keyboard_layout_13, 8),

    NOR(LanguageType.NOR, R.xml.keyboard_layout_scandinivian, 8),
    SWE(LanguageType.SWE, R.xml.keyboard_layout_scandinivian, 8),
    DAN(LanguageType.DAN, R.xml.keyboard_layout_scandinivian, 8),
    ISL(LanguageType.ISL, R.xml.keyboard_layout_scandinivian, 8);

    companion object {
        /**
         * True only when both languages have an entry here, matched by LanguageType code; a
         * same-language pair also counts.
         */
        fun isKeyboardSupported(firstLanguage: LanguageType, secondLanguage: LanguageType) : Boolean {
            // Matches on code rather than enum identity. For example, (RUS, FIN) finds RUS, and
            // the inner scan then finds FIN, so the result is true.
            for (item in values()) {
                if (item.langId.code == firstLanguage.code) {
                    for (item1 in values()) {
                        if (item1.langId.code == secondLanguage.code)
                            return true
                    }
                    // Reached when the first language is listed but the second is not, so the
                    // search stops here and does not look for a later entry with the same code.
                    return false
                }
            }
            return false
        }
    }
}
