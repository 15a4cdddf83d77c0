/*
 * Maps each supported language to the keyboard layout resource it uses and to a weight value. The
 * companion check answers whether a pair of language models can both be served by entries of this
 * table. Lookups compare language ids through getId, not enum identity.
 */
package com.syladex.fc.game.enums

import com.syladex.fc.R

import z2.Language
import z2.LanguageModel

/**
 * Several entries share one layout and one weight, such as the eight languages on
 * keyboard_layout_0 with weight 1. FIN has its own layout but shares weight 8 with the four
 * languages on the scandinivian layout.
 */
enum class SyladexKeyboards(val langId: Language, val xmlResId: Int, val weight: Int) {
    ENG(Language.ENG, R.xml.keyboard_layout_0, 1),
    NLD(Language.NLD, R.xml.keyboard_layout_0, 1),
    FRE(Language.FRE, R.xml.keyboard_layout_0, 1),
    GER(Language.GER, R.xml.keyboard_layout_0, 1),
    ITA(Language.ITA, R.xml.keyboard_layout_0, 1),
    SPA(Language.SPA, R.xml.keyboard_layout_0, 1),
    POR(Language.POR, R.xml.keyboard_layout_0, 1),
    HUN(Language.HUN, R.xml.keyboard_layout_0, 1),
    RUS(Language.RUS, R.xml.keyboard_layout_32, 2),
    BUL(Language.BUL, R.xml.keyboard_layout_44, 3),
    POL(Language.POL, R.xml.keyboard_layout_25, 4),
    UKR(Language.UKR, R.xml.keyboard_layout_45, 5),
    TUR(Language.TUR, R.xml.keyboard_layout_17, 6),
    CES(Language.CES, R.xml.keyboard_layout_38, 7),
    FIN(Language.FIN, R.xml.keyboard_layout_13, 8),
    NOR(Language.NOR, R.xml.keyboard_layout_scandinivian, 8),
    SWE(Language.SWE, R.xml.keyboard_layout_scandinivian, 8),
    DAN(Language.DAN, R.xml.keyboard_layout_scandinivian, 8),
    ISL(Language.ISL, R.xml.keyboard_layout_scandinivian, 8);

    companion object {

        /**
         * Returns true only when both ids appear among the entries. For example, ENG with RUS
         * finds ENG, then finds RUS in the inner scan. A first language with no matching entry
         * returns false without checking the second.
         */
        fun isKeyboardSupported(firstLanguage: LanguageModel, secondLanguage: LanguageModel): Boolean {
            for (keyboard in values()) {
                if (keyboard.langId.getId() == firstLanguage.getId()) {
                    for (second_keyboard in values()) {
                        if (second_keyboard.langId.getId() == secondLanguage.getId()) {
                            return true
                        }
                    }
                    // The first language matched but the second did not, so no other entry can
                    // change the answer.
                    break
                }
            }
            return false
        }
    }
}
