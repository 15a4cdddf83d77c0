package com.syladex.fc.presentation.features.games.enums

import com.syladex.core.languages.LanguageType as Language2
import com.syladex.core.languages.LanguageType as Language3
import com.syladex.fc.R

enum class SyladexKeyboards(
    val langId: Language3,
    val xmlResId: Int,
    val weight: Int) {
    ENG(Language3.ENG, R.xml.keyboard_layout_0, 1),
    NLD(Language3.DUT, R.xml.keyboard_layout_0, 1),
    FRE(Language3.FRE, R.xml.keyboard_layout_0, 1),
    GER(Language3.GER, R.xml.keyboard_layout_0, 1),
    ITA(Language3.ITA, R.xml.keyboard_layout_0, 1),
    SPA(Language3.SPA, R.xml.keyboard_layout_0, 1),
    POR(Language3.POR, R.xml.keyboard_layout_0, 1),
    HUN(Language3.HUN, R.xml.keyboard_layout_0, 1),

    RUS(Language3.RUS, R.xml.keyboard_layout_32, 2),
    BUL(Language3.BUL, R.xml.keyboard_layout_44, 3),
    POL(Language3.POL, R.xml.keyboard_layout_25, 4),
    UKR(Language3.UKR, R.xml.keyboard_layout_45, 5),
    TUR(Language3.TUR, R.xml.keyboard_layout_17, 6),
    CES(Language3.CES, R.xml.keyboard_layout_38, 7),

    FIN(Language3.FIN, R.xml.keyboard_layout_13, 8),

    /**
     * These four languages share one layout and one weight.
     */
    NOR(Language3.NOR, R.xml.keyboard_layout_scandinivian, 8),
    SWE(Language3.SWE, R.xml.keyboard_layout_scandinivian, 8),
    DAN(Language3.DAN, R.xml.keyboard_layout_scandinivian, 8),
    ISL(Language3.ISL, R.xml.keyboard_layout_scandinivian, 8);

    companion object {
        /**
         * True only when both languages have an entry here, matched by Language3 code; a
         * same-language pair also counts. firstLanguage must be a Language3, or the cast throws
         * ClassCastException. secondLanguage is cast only after firstLanguage matches.
         */
        fun isKeyboardSupported(firstLanguage: Language2, secondLanguage: Language2) : Boolean {
            for (item in values()) {
                if (item.langId.code == (firstLanguage as Language3).code) {
                    for (item1 in values()) {
                        if (item1.langId.code == (secondLanguage as Language3).code)
                            return true
                    }
                    return false
                }
            }
            return false
        }
    }
}
