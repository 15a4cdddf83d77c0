/*
 * Maps grammatical genders to theme color attributes and resolves them against the current theme,
 * and looks up the gender labels a language defines. LanguageHelper calls getGenderColor to tint
 * words and gender labels.
 */
package com.syladex.fc.infrastructure.helpers.languages;

import com.google.common.collect.ImmutableMap;
import com.syladex.fc.R;
import com.syladex.fc.infrastructure.helpers.themes.ThemeHelper;

import java.util.Map;

import app.grammar.Gender;
import com.syladex.core.languages.LanguageType;
import com.syladex.core.languages.LanguageType;
import app.util2.AppUtilsKt;

public class GenderHelper {

    private final ThemeHelper _themeHelper;

    public GenderHelper(ThemeHelper themeHelper) {
        _themeHelper = themeHelper;
    }

    /**
     * Plural forms reuse the attribute of their singular form, and plain PLURAL uses the
     * common-gender color; any gender not listed has no color.
     */
    private final Map<Gender, Integer> mAttrGenderColors = new ImmutableMap.Builder<Gender, Integer>()
            .put(Gender.MASCULINE, R.attr.colorAuxiliaryMGenderButtonBackground)
            .put(Gender.FEMININE, R.attr.colorAuxiliaryFGenderButtonBackground)
            .put(Gender.NEUTER, R.attr.colorAuxiliaryNGenderButtonBackground)
            .put(Gender.COMMON, R.attr.colorAuxiliaryCGenderButtonBackground)
            .put(Gender.MASCULINE_PLURAL, R.attr.colorAuxiliaryMGenderButtonBackground)
            .put(Gender.FEMININE_PLURAL, R.attr.colorAuxiliaryFGenderButtonBackground)
            .put(Gender.NEUTER_PLURAL, R.attr.colorAuxiliaryNGenderButtonBackground)
            .put(Gender.COMMON_PLURAL, R.attr.colorAuxiliaryCGenderButtonBackground)
            .put(Gender.PLURAL, R.attr.colorAuxiliaryCGenderButtonBackground)
            .build();

    /**
     * Returns null for an unlisted gender, leaving callers to use their own default. Otherwise the
     * attribute is resolved against the theme current at call time.
     */
    public Integer getGenderColor(Gender gender) {
        Integer attrId = mAttrGenderColors.get(gender);
        if (attrId == null)  return null;
        return AppUtilsKt.getThemeColor(_themeHelper.getCurrentContextTheme(), attrId);
    }

    /**
     * Looks the language up again by its id and returns its gender labels, or null when no
     * language has that id.
     */
    public Map<Gender, String> getGendersForLanguage(LanguageType languageId2) {
        //gender translate
        LanguageType language = LanguageType.fromCode(((LanguageType) languageId2).id);
        if (language != null) {
            return language.getGenders();
        }
        return null;
    }
}
