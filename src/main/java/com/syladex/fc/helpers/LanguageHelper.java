/*
 * Static helpers that prepare words and language labels for display. They strip punctuation,
 * brackets and extra spaces from strings, append styled gender names to words, build language
 * names with a marker for an alternative, and test for Cyrillic text and right-to-left layout.
 * Gender labels flow from createWordWithGender through convertGendersIntoString, which joins the
 * names, into the colorizing methods. On that path a gender color replaces gray only when the set
 * holds exactly one gender, the caller flags it as the only one, and GenderHelper returns a color.
 */
package com.syladex.fc.helpers;

import M.LocaleUtils;

import U2.CommonUtils;

import android.content.Context;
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

import com.syladex.fc.preferences.PreferenceParams;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import z2.Gender;
import z2.Language;
import z2.LanguagePair;
import z2.LanguagePairImpl;
import z2.LanguageType;
import z2.Languages;

public class LanguageHelper {


    /**
     * Removes each character in the Unicode punctuation category, so "don't!" becomes "dont";
     * letters, digits, spaces and math symbols such as "+" stay.
     */
    public static String deleteOtherNotUsefulSymbols(String value) {
        return value.replaceAll("\\p{P}", "");
    }

    static String replaceTemplate = "\\s*((\\[.*?\\])|(\\(.*?\\))|(\\{.*?\\})|(\\<.*?\\>))\\s*";

    /**
     * Each bracketed group of any of the four kinds is removed together with the whitespace on
     * both sides: "cat (noun) [pl]" gives "cat", and "a (b) c" gives "ac".
     */
    public static String deleteBrackets(String value) {
        return value.replaceAll(replaceTemplate, "");
    }

    /**
     * Appends the gender name after two spaces, so "Haus" and "n" give "Haus  n". A null word or
     * an empty gender name returns the word unchanged.
     */
    public static CharSequence addGenderToWord(CharSequence userTranslationValue, CharSequence genderName) {
        if (userTranslationValue == null || CommonUtils.INSTANCE.isEmpty(genderName))
            return userTranslationValue;

        CharSequence charSequence = userTranslationValue;
        charSequence = TextUtils.concat(charSequence, "  ", genderName);

        return charSequence;
    }

    /**
     * The gender suffix is italic at 90% size and gray, or takes the gender's color when
     * bTheOnlyGender is set and GenderHelper returns one. Only in that case does the word itself
     * get a color span as well.
     */
    public static CharSequence addGenderToWordWithColor(Context context, CharSequence userTranslationValue, CharSequence genderName, Gender gender, boolean bTheOnlyGender) {
        if (userTranslationValue == null || CommonUtils.INSTANCE.isEmpty(genderName))
            return userTranslationValue;

        SpannableString spannableUserTranslationValue = new SpannableString(userTranslationValue);
        SpannableString spannableGenderName = new SpannableString(genderName);
        int color = Color.GRAY;

        if (bTheOnlyGender == true) {
            Integer _color = GenderHelper.getGenderColor(context, gender);
            if (_color != null) {
                color = _color.intValue();
                spannableUserTranslationValue.setSpan(new ForegroundColorSpan(color), 0, userTranslationValue.length(), 0);
            }
        }

        spannableGenderName.setSpan(new StyleSpan(Typeface.ITALIC), 0, genderName.length(), 0);
        spannableGenderName.setSpan(new RelativeSizeSpan(0.9f), 0, genderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableGenderName.setSpan(new ForegroundColorSpan(color), 0, genderName.length(), 0);

        CharSequence charSequence;
        charSequence = TextUtils.concat(spannableUserTranslationValue, "  ", spannableGenderName);

        return charSequence;
    }

    /**
     * Uses the first gender the set's iterator yields, and keeps the only-gender flag just for a
     * one-element set, so a two-gender label stays gray.
     */
    public static CharSequence colorizedGenderWithGenderColor(Context context, CharSequence genderName, Set<Gender> gender, boolean bDontAddGender, boolean bTheOnlyGender) {
        if (CommonUtils.INSTANCE.isEmpty(genderName) || CommonUtils.INSTANCE.isEmpty(gender) || bDontAddGender == true)
            return genderName;

        bTheOnlyGender = bTheOnlyGender && gender.size() == 1;
        Gender genderObj = gender.iterator().next();

        return colorizedGenderWithGenderColor(context, genderName, genderObj, bTheOnlyGender);
    }

    public static CharSequence colorizedGenderWithGenderColor(Context context, CharSequence genderName, Gender gender, boolean bTheOnlyGender) {
        if (CommonUtils.INSTANCE.isEmpty(genderName))
            return genderName;

        SpannableString spannableGenderName = new SpannableString(genderName);
        int color = Color.GRAY;

        if (bTheOnlyGender == true) {
            Integer _color = GenderHelper.getGenderColor(context, gender);
            if (_color != null) {
                color = _color.intValue();
            }
        }

        spannableGenderName.setSpan(new StyleSpan(Typeface.ITALIC), 0, genderName.length(), 0);
        spannableGenderName.setSpan(new RelativeSizeSpan(0.9f), 0, genderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableGenderName.setSpan(new ForegroundColorSpan(color), 0, genderName.length(), 0);

        return spannableGenderName;
    }

    /**
     * Colors the word only when the caller flags a single gender and the set really holds exactly
     * one; every other case returns the word as is.
     */
    public static CharSequence colorizedWordWithGenderColor(Context context, CharSequence word, Set<Gender> gender, boolean bDontAddGender, boolean bTheOnlyGender) {
        if (CommonUtils.INSTANCE.isEmpty(word) || bTheOnlyGender == false || CommonUtils.INSTANCE.isEmpty(gender) || gender.size() != 1 || bDontAddGender == true)
            return word;

        Gender genderObj = gender.iterator().next();

        return colorizedWordWithGenderColor(context, word, genderObj);
    }

    /**
     * Has no gray fallback: without a color from GenderHelper, the word comes back with no new
     * span.
     */
    public static CharSequence colorizedWordWithGenderColor(Context context, CharSequence word, Gender gender) {
        if (CommonUtils.INSTANCE.isEmpty(word))
            return word;

        SpannableString spannableGenderName = new SpannableString(word);
        int color = Color.GRAY;

        Integer _color = GenderHelper.getGenderColor(context, gender);
        if (_color != null) {
            color = _color.intValue();
            spannableGenderName.setSpan(new ForegroundColorSpan(color), 0, word.length(), 0);
        }

        return spannableGenderName;
    }

    /**
     * Joins names with "/" in the set's iteration order, so genders named "m" and "f" give "m/f".
     * Each name comes from the Language that Languages.findById returns for lang's id when its map
     * has the gender, and from the gender itself otherwise. An empty set or bDontAddGender yields
     * "".
     */
    public static CharSequence convertGendersIntoString(Context context, Set<Gender> genders, Language lang, boolean bDontAddGender, boolean bTheOnlyGender) {
        if ((genders == null || genders.isEmpty()) || bDontAddGender == true)
            return "";

        Map<Gender, String> suppliedGendersNames = null;
        if (lang != null) {
            Language suppliedLang = Languages.findById(lang.getId());
            suppliedGendersNames = suppliedLang.getGenders();
        }

        StringBuilder gendersStringBuilder = new StringBuilder();
        for (Gender g : genders) {
            if (gendersStringBuilder.length() > 0)
                gendersStringBuilder.append("/");

            if (suppliedGendersNames != null && suppliedGendersNames.containsKey(g))
                gendersStringBuilder.append(suppliedGendersNames.get(g));
            else
                gendersStringBuilder.append(g.getName());
        }

        return colorizedGenderWithGenderColor(context, gendersStringBuilder.toString(), genders, bDontAddGender, bTheOnlyGender);
    }

    /**
     * Locale.getISO3Language throws when the default locale has no three-letter code, and "eng" is
     * returned then.
     */
    public static String getGuiISO3Language() {
        try {
            return Locale.getDefault().getISO3Language();
        } catch (Exception e) {
            return "eng";
        }
    }

    /**
     * Returns the word untouched when there are no genders, bDontAddGender is set or lang is null.
     * Otherwise it appends the built gender label, and the iterator's first gender decides the
     * color.
     */
    public static CharSequence createWordWithGender(Context context, CharSequence word, Set<Gender> genders, boolean bDontAddGender, Language lang, boolean bTheOnlyGender) {
        if (genders == null || genders.size() == 0 || bDontAddGender == true || lang == null)
            return word;

        bTheOnlyGender = bTheOnlyGender && !CommonUtils.INSTANCE.isEmpty(genders) && genders.size() == 1;

        CharSequence charSequence = LanguageHelper.addGenderToWordWithColor(context, word, LanguageHelper.convertGendersIntoString(context, genders, lang, bDontAddGender, bTheOnlyGender), genders.iterator().next(), bTheOnlyGender);
        return charSequence;
    }

    public static boolean excludeGenderFromShowing(Language lang) {
        return excludeNativeFields(lang);
    }

    /**
     * True only when lang has the native language's id and SHOW_NATIVE_LANGUAGE_FIELDS, which
     * defaults to true, is off. A null lang or no native language gives false.
     */
    public static boolean excludeNativeFields(Language lang) {
        if (lang != null) {
            Language nativeLanguage = PreferenceParams.getInstance().getNativeLanguage();
            boolean bExcludeNative = !PreferenceParams.getInstance().getParam(PreferenceParams.Types.SHOW_NATIVE_LANGUAGE_FIELDS, true);
            if (nativeLanguage != null && nativeLanguage.getId() == lang.getId() && bExcludeNative)
                return true;
        }

        return false;
    }

    /**
     * Puts lang first and Languages.EXPL second in a throwaway pair and asks for the SECOND slot.
     * bSmallCase is forwarded as the translation-first flag, so LanguageType.resolve decides which
     * language is named.
     */
    public static CharSequence getExplanatoryLanguageName(Language lang, boolean bSmallCase) {
        LanguagePairImpl lpImpl = new LanguagePairImpl();
        lpImpl.setLanguage(LanguageType.FIRST, lang);
        lpImpl.setLanguage(LanguageType.SECOND, Languages.EXPL);
        return getLanguageName(lpImpl, LanguageType.SECOND, bSmallCase);
    }

    public static CharSequence getLanguageName(LanguagePair languages, LanguageType languageType, boolean bTranslationFirst) {
        return getLanguageName(languages, languageType, bTranslationFirst, true);
    }

    /**
     * bBold picks the original name; otherwise the getAbbr2 value is upper-cased. When the
     * resolved language has an alternative, the pair's alternative is named instead.
     */
    public static CharSequence getLanguageName(LanguagePair languages, LanguageType languageType, boolean bTranslationFirst, boolean bBold) {
        Language language = languages.getLanguage(languageType.resolve(bTranslationFirst));

        boolean bAlternativeExists = language.hasAlternative();

        if (bAlternativeExists)
            language = languages.getAlternative(language);

        String languageName = null;
        if (bBold)
            languageName = language.getOriginalName();
        else {
            languageName = language.getAbbr2().toUpperCase();
        }

        // The marker and its leading space are drawn at 60% size and shifted by 30% of the ascent
        // through ProportionalShiftSpan.
        if (bAlternativeExists) {
            SpannableStringBuilder sb = new SpannableStringBuilder(languageName);
            final String TAG_CIRCLED_NUMBER_TWO = " \u2461";

            final int start = sb.length();
            sb.append(TAG_CIRCLED_NUMBER_TWO);

            sb.setSpan(new RelativeSizeSpan(0.6f), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ProportionalShiftSpan(0.30f), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return sb;
        } else {
            return languageName;
        }
    }

    /**
     * Only the four Cyrillic Unicode blocks count, so a Latin letter returns false.
     */
    public static boolean isCyrillicCharacter(char c) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);

        return (unicodeBlock.equals(Character.UnicodeBlock.CYRILLIC) ||
                unicodeBlock.equals(Character.UnicodeBlock.CYRILLIC_SUPPLEMENTARY) ||
                unicodeBlock.equals(Character.UnicodeBlock.CYRILLIC_EXTENDED_A) ||
                unicodeBlock.equals(Character.UnicodeBlock.CYRILLIC_EXTENDED_B));
    }

    public static boolean isCyrillicLanguage(Language lang) {
        if (lang != null) {
            // type 8 marks Cyrillic-script languages
            return lang.getType() == 8;
        }

        return false;
    }

    public static boolean isGUIRTL() {
        Locale guiLocal = getGUILocale();
        // 1 is the right-to-left layout direction
        return LocaleUtils.getDirection(guiLocal) == 1;
    }

    public static Locale getGUILocale() {
        return Locale.getDefault();
    }

    /**
     * Collapses each run of two or more whitespace characters into one space, so "a \t b" becomes
     * "a b"; a lone tab is kept.
     */
    public static String reduceSpaces(String str) {
        return str.replaceAll("\\s{2,}", " ");
    }

}
