/*
 * Builds display text for languages and gendered words: language names with a marker for partnered
 * languages, and gender labels joined by slashes and styled as italic, shrunk, colored spans. It
 * also cleans strings of brackets, punctuation and extra whitespace, and answers queries about the
 * UI locale. Gender colors come from GenderHelper, and whether native-language fields are hidden
 * comes from PreferenceParams. createWordWithGender links the gender path:
 * convertGendersIntoString builds and styles the label, then addGenderToWordWithColor joins it to
 * the word.
 */
package com.syladex.fc.infrastructure.helpers.languages;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.syladex.fc.infrastructure.preferences.PreferenceParams;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.util2.AppUtilsKt;

import app.grammar.Gender;
import com.syladex.core.languages.LanguageType;
import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;

public class LanguageHelper {
    private final PreferenceParams _preferences;
    private final GenderHelper _genderHelper;
    /**
     * Matches one bracketed segment in [], (), {} or <>, non-greedily, together with the
     * whitespace around it. So "house (noun) [n]" becomes "house", and "a (b) c" becomes "ac"
     * because both spaces are consumed.
     */
    private final String replaceTemplate = "\\s*((\\[.*?\\])|(\\(.*?\\))|(\\{.*?\\})|(\\<.*?\\>))\\s*";

    public LanguageHelper(PreferenceParams preferences, GenderHelper genderHelper) {
        _preferences = preferences;
        _genderHelper = genderHelper;
    }

    public boolean excludeGenderFromShowing(LanguageType languageId) {
        return excludeNativeFields(languageId);
    }

    /**
     * True only when the language has the native language's id and the SHOW_NATIVE_LANGUAGE_FIELDS
     * preference is off (it defaults to on); a null language gives false.
     */
    public boolean excludeNativeFields(LanguageType languageId) {
        if (languageId != null) {
            final LanguageType languageId2 = _preferences.getNativeLanguage();
            boolean showNative = _preferences.getParam(PreferenceParams.Types.SHOW_NATIVE_LANGUAGE_FIELDS, true);
            if ((((LanguageType) languageId2).id == ((LanguageType) languageId).id) && (!showNative)) {
                return true;
            }
        }
        return false;
    }

    public CharSequence getLanguageName(LanguagePair2 languagePair, IndexType languageSide, boolean order) {
        return getLanguageName(languagePair, languageSide, order, true);
    }

    /**
     * Builds a temporary pair with the given language first and the explanatory language second,
     * then names the second side, with directIndexing passed as the order flag.
     */
    public CharSequence getExplanatoryLanguageName(LanguageType languageId2, boolean directIndexing) {

        final LanguagePair2 languagePair2 = new LanguagePair2();
        languagePair2.languages.set(0, languageId2);
        languagePair2.languages.set(1, LanguageType.EXPL);

        return getLanguageName(languagePair2, IndexType.SECOND, directIndexing );
    }

    /**
     * The side is first remapped through getType(order), and then the language in that slot is
     * read. A language that needs a partner is labelled with its partner from the pair instead,
     * plus a trailing marker shrunk to 60% and raised by 0.3 of the font ascent.
     */
    public CharSequence getLanguageName(LanguagePair2 languagePair, IndexType languageSide, boolean order, boolean isFullName) {
        final IndexType sideToGetTheNameFor = languageSide.getType(order);
        final LanguagePair2 pair = (LanguagePair2) languagePair;
        final LanguageType language = (LanguageType) pair.getBySlot(sideToGetTheNameFor);

        LanguageType finalLanguage = language;
        final boolean hasPartner = language.needsPartner();
        if (hasPartner) {
            finalLanguage = pair.getPartner(finalLanguage);
        }
        String displayName = isFullName ? ((LanguageType) finalLanguage).displayName : ((LanguageType) finalLanguage).shortName.toUpperCase();
        if (hasPartner) {
            final SpannableStringBuilder builder = new SpannableStringBuilder(displayName);
            final int start = builder.length();
            builder.append(" \u2461");
            builder.setSpan(new RelativeSizeSpan(0.6f), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ProportionalShiftSpan(0.3f), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }
        return displayName;
    }

    /**
     * Joins word and label with two spaces; the word comes back unchanged when it is null or the
     * label is blank.
     */
    public CharSequence addGenderToWord(CharSequence word, CharSequence genderConcatenation) {
        if ((word==null) || (AppUtilsKt.isBlankOrNull(genderConcatenation)) ) {
            return word;
        }
        return TextUtils.concat(word, "  ", genderConcatenation);
    }

    /**
     * Returns "" when there are no genders or they are excluded. Each gender uses the language's
     * translated label when one exists, otherwise its abbreviation, joined in set iteration order
     * with "/", so two genders give "X/Y". shouldColored is passed on as needShowGender.
     */
    public CharSequence convertGendersIntoString(Set<Gender> genders, LanguageType languageId, boolean excludeGender, boolean shouldColored) {
        if ((genders == null || genders.isEmpty()) || excludeGender) {
            return "";
        }
        //gender translate
        Map<Gender, String> translatedGenders = null;
        if (languageId != null) {
            LanguageType language = LanguageType.fromCode(((LanguageType) languageId).id);
            translatedGenders = language.getGenders();
        }

        StringBuilder builder = new StringBuilder();
        for (Gender gender:genders) {
            if (builder.length() > 0) {
                builder.append("/");
            }
            if (translatedGenders != null && translatedGenders.containsKey(gender)) {
                builder.append(translatedGenders.get(gender));
            } else {
                builder.append(gender.abbreviation);
            }
        }

        return colorizedGenderWithGenderColor(builder.toString(), genders, excludeGender, shouldColored);
    }
    public CharSequence addGenderToWordWithColor(CharSequence word, CharSequence genderConcatenation, Gender gender, boolean shouldColored) {
        if ((word==null) || (AppUtilsKt.isBlankOrNull(genderConcatenation))) {
            return word;
        }
        //colorize
        Spannable wordSpan = new SpannableString(word);
        Spannable genderConcatenationSpan = new SpannableString(genderConcatenation);
        // Gray is the fallback. The label always gets a color: the gender color only when coloring
        // is requested and GenderHelper finds one. The word is tinted only in that same case.
        int color = Color.GRAY;;
        if (shouldColored) {
            Integer resultColor = _genderHelper.getGenderColor(gender);
            if (resultColor != null) {
                color = resultColor;
                wordSpan.setSpan(new ForegroundColorSpan(color), 0, word.length(), 0);
            }
        }
        genderConcatenationSpan.setSpan(new StyleSpan(Typeface.ITALIC), 0, genderConcatenation.length(), 0);
        genderConcatenationSpan.setSpan(new RelativeSizeSpan(0.9f), 0, genderConcatenation.length(), 33);
        genderConcatenationSpan.setSpan(new ForegroundColorSpan(color), 0, genderConcatenation.length(), 0);

        return TextUtils.concat(wordSpan, "  ", genderConcatenationSpan);
    }

    //colorize gender if needed
    //with the exception of the more than one color used
    public CharSequence colorizedGenderWithGenderColor(CharSequence genderString, Set<Gender> genders, boolean excludeGender, boolean needShowGender) {
        // Color is allowed only for exactly one gender. With two or more, the label is still
        // styled but stays gray, because the single-gender overload sees only the first gender.
        boolean result = false;
        if (!AppUtilsKt.isBlankOrNull(genderString) && !AppUtilsKt.isEmptyCollection(genders) && !excludeGender && needShowGender) {
            result = genders.size() == 1;
        }

        if (!AppUtilsKt.isBlankOrNull(genderString) && !AppUtilsKt.isEmptyCollection(genders) && !excludeGender) {
            return  colorizedGenderWithGenderColor(genderString, genders.iterator().next(), result);
        }

        return genderString;
    }

    //colorize gender if needed
    //with the exception of the more than one color used
    public CharSequence colorizedWordWithGenderColor(CharSequence word, Set<Gender> genders, boolean excludeGender, boolean needShowGender) {
        // The word is tinted only when it is non-blank, gender display is on, exactly one gender
        // is given and it is not excluded; in every other case it is returned unchanged.
        boolean result = false;
        if (!AppUtilsKt.isBlankOrNull(word) && needShowGender && !AppUtilsKt.isEmptyCollection(genders) ) {
            result = genders.size() == 1;
            if (result && !excludeGender) {
                return colorizedWordWithGenderColor(word, genders.iterator().next());
            }
        }
        return word;
    }

    //colorize gender if needed
    public CharSequence colorizedGenderWithGenderColor(CharSequence genderString, Gender gender, boolean shouldColorize) {
        if (!AppUtilsKt.isBlankOrNull(genderString)) {
            Spannable genderConcatenationSpan = new SpannableString(genderString);
            int color = Color.GRAY;;
            if (shouldColorize) {
                Integer resultColor = _genderHelper.getGenderColor(gender);
                if (resultColor != null) {
                    color = resultColor;
                }
            }
            genderConcatenationSpan.setSpan(new StyleSpan(Typeface.ITALIC), 0, genderString.length(), 0);
            genderConcatenationSpan.setSpan(new RelativeSizeSpan(0.9f), 0, genderString.length(), 33);
            genderConcatenationSpan.setSpan(new ForegroundColorSpan(color), 0, genderString.length(), 0);

            return genderConcatenationSpan;
        }
        return genderString;
    }

    /**
     * Unlike the label variant, this applies no italic or size change and has no gray fallback: an
     * unmapped gender yields an unstyled SpannableString.
     */
    public CharSequence colorizedWordWithGenderColor(CharSequence word, Gender gender) {
        if (!AppUtilsKt.isBlankOrNull(word)) {
            Spannable wordSpan = new SpannableString(word);
            Integer resultColor = _genderHelper.getGenderColor(gender);
            if (resultColor != null) {
                wordSpan.setSpan(new ForegroundColorSpan(resultColor), 0, word.length(), 0);
            }
            return wordSpan;
        }
        return word;
    }

    /**
     * Needs at least one gender, no exclusion and a non-null language, otherwise the word is
     * returned without a label. Color is requested only for a single gender, and the first gender
     * in the set chooses it.
     */
    public CharSequence createWordWithGender(CharSequence word, Set<Gender> gender, boolean excludeGender, LanguageType languageId, boolean shouldColored) {
        if (gender != null && gender.size() > 0) {
            boolean result = false;
            if (!excludeGender && languageId != null) {
                result = shouldColored && !AppUtilsKt.isEmptyCollection(gender) && gender.size() == 1;
                return addGenderToWordWithColor(word, convertGendersIntoString(gender, languageId, excludeGender, result), gender.iterator().next(), result);
            }
        }
        return word;
    }

    public String deleteBrackets(String src) {
        return src.replaceAll(replaceTemplate, "");
    }

    public String deleteOtherNotUsefulSymbols(String src) {
        // Removes every Unicode punctuation character, so "don't!" becomes "dont".
        return src.replaceAll("\\p{P}", "");
    }

    public String reduceSpaces(String src) {
        // Collapses runs of two or more whitespace characters into one space. A lone tab is kept,
        // so "a \t b" becomes "a b" but "a\tb" is unchanged.
        return src.replaceAll("\\s{2,}", " ");
    }

    public boolean isCyrillicLanguage(LanguageType languageId) {
        return languageId != null && ((LanguageType) languageId).alphabet == 8;
    }

    /**
     * Checks only the four Cyrillic Unicode blocks; a character in any other block, including
     * Latin letters, gives false.
     */
    public boolean isCyrillicCharacter(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub.equals(Character.UnicodeBlock.CYRILLIC)
                || ub.equals(Character.UnicodeBlock.CYRILLIC_SUPPLEMENTARY)
                || ub.equals(Character.UnicodeBlock.CYRILLIC_EXTENDED_A)
                || ub.equals(Character.UnicodeBlock.CYRILLIC_EXTENDED_B);
    }

    public Locale getGUILocale() {
        return Locale.getDefault();
    }

    public String getGuiISO3Language() {
        // getISO3Language throws when the locale has no three-letter code, and "eng" is returned
        // in that case.
        try {
            Locale l = Locale.getDefault();
            return l.getISO3Language();
        } catch (Exception e) {
            return "eng";
        }
    }

    public boolean isGUIRTL() {
        int direction = TextUtils.getLayoutDirectionFromLocale(getGUILocale());
        return (direction == View.LAYOUT_DIRECTION_RTL);
    }
}
