/*
 * Maps grammatical genders to theme colors and looks up the set of genders for a language. Both
 * methods return null when no entry exists.
 */
package com.syladex.fc.helpers;

import U2.Utils;

import android.content.Context;

import com.google.common.collect.ImmutableMap;
import com.syladex.fc.R;

import java.util.Map;

import z2.Gender;
import z2.GenderDictionary;
import z2.Language;

public class GenderHelper {
    /**
     * Each plural gender shares the theme attribute of its singular counterpart, and PLURAL uses
     * the common-gender attribute. Genders not listed have no color.
     */
    private static final Map<Gender, Integer> mAttrGenderColors = ImmutableMap.<Gender, Integer>a()
            .g(Gender.MASCULINE, R.attr.colorAuxiliaryMGenderButtonBackground)
            .g(Gender.FEMININE, R.attr.colorAuxiliaryFGenderButtonBackground)
            .g(Gender.NEUTER, R.attr.colorAuxiliaryNGenderButtonBackground)
            .g(Gender.COMMON, R.attr.colorAuxiliaryCGenderButtonBackground)
            .g(Gender.MASCULINE_PLURAL, R.attr.colorAuxiliaryMGenderButtonBackground)
            .g(Gender.FEMININE_PLURAL, R.attr.colorAuxiliaryFGenderButtonBackground)
            .g(Gender.NEUTER_PLURAL, R.attr.colorAuxiliaryNGenderButtonBackground)
            .g(Gender.COMMON_PLURAL, R.attr.colorAuxiliaryCGenderButtonBackground)
            .g(Gender.PLURAL, R.attr.colorAuxiliaryCGenderButtonBackground)
            .a();

    /**
     * Resolves the attribute against the context's theme, so the color follows the active theme.
     * An unmapped gender yields null rather than a default color.
     */
    public static Integer getGenderColor(Context context, Gender gender) {
        final Integer colorAtr = mAttrGenderColors.get(gender);
        if (colorAtr == null) {
            return null;
        }

        return Utils.INSTANCE.getColor(context, colorAtr);
    }

    /**
     * language must be non-null. Returns null when no GenderDictionary exists for its id.
     */
    public static Map<Gender, String> getGendersForLanguage(Language language) {
        final GenderDictionary gd = GenderDictionary.getByLanguageId(language.getId());
        if (gd != null) {
            return gd.getGenders();
        }

        return null;
    }
}
