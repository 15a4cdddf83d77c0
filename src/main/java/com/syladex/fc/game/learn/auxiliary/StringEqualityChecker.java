/*
 * Decides whether two strings match under language-specific rules. Each comparison method first
 * stores the language pair in shared fields and turns non-breaking spaces into plain spaces. It
 * then calls equalStrings, which cleans both strings and picks a collator by language id. equal
 * and getEqualResult also split the strings with the settings' translator separator and match the
 * parts, while getLastEqualIndex compares growing prefixes. One instance is shared through
 * getInstance, so the language fields hold whatever the last call set.
 */
package com.syladex.fc.game.learn.auxiliary;

import app.util2.Logger;

import android.util.Pair;

import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.helpers.StringSeparator;
import com.syladex.fc.helpers.TextHelper;
import com.syladex.fc.settings.GameSettings;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import z2.Language;
import z2.SupportedLanguage;

public class StringEqualityChecker {

    /**
     * Volatile, so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile StringEqualityChecker mInstance;

    private final StringSeparator _stringSeparator = new StringSeparator();

    /**
     * Set by each comparison method and read by equalStrings and deleteLoanedSymbols. When it is
     * null, equalStrings falls back to plain or ignore-case string equality.
     */
    private Language mLanguage = null;
    /**
     * Only used for its locale, when the main language's SupportedLanguage has no locale.
     */
    private Language _secondLanguage = null;
    private final Locale mLocaleHeb = new Locale("he");
    private final Locale mLocaleAra = new Locale("ar");
    private final Locale mLocaleTur = new Locale("tr");
    private final Locale mLocaleRus = new Locale("ru");
    private final Locale mLocaleVie = new Locale ("vi", "VN");

    private final Collator mCollator_heb = Collator.getInstance(mLocaleHeb);
    private final Collator mCollator_ara = Collator.getInstance(mLocaleAra);
    private final Collator mCollator_tur = Collator.getInstance(mLocaleTur);
    private final Collator mCollator_rus = Collator.getInstance(mLocaleRus);
    private final Collator mCollator_vie = Collator.getInstance(mLocaleVie);

    /**
     * Russian letter pairs that are folded before collation, so й compares as и and ё as е.
     */
    private final List<Pair<Character, Character>>  mReplacerRus = new ArrayList<>();


    public static StringEqualityChecker getInstance(){

        if (mInstance == null) {
            synchronized (StringEqualityChecker.class) {
                if (mInstance == null) {
                    mInstance = new StringEqualityChecker();
                }
            }
        }

        return mInstance;

    }

    private StringEqualityChecker() {

        // Hebrew and Arabic use PRIMARY strength, which ignores accent and case differences.
        // Turkish and Russian use TERTIARY, which keeps case, so equalStrings lowercases first
        // when case is ignored. Vietnamese uses SECONDARY, which keeps accents but ignores case.
        mCollator_heb.setStrength(Collator.PRIMARY);
        mCollator_ara.setStrength(Collator.PRIMARY);
        mCollator_tur.setStrength(Collator.TERTIARY);
        mCollator_rus.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        mCollator_rus.setStrength(Collator.TERTIARY);
        mReplacerRus.add(Pair.create('й', 'и'));
        mReplacerRus.add(Pair.create('ё', 'е'));
        mReplacerRus.add(Pair.create('Й', 'И'));
        mReplacerRus.add(Pair.create('Ё', 'Е'));
        mCollator_vie.setStrength(Collator.SECONDARY);
    }

    /**
     * Both sides of every comparison pass through here. The string goes through the three
     * LanguageHelper steps in order, is trimmed, has its loaned accents folded, and is trimmed
     * again.
     */
    private String cleanString(String string){

        String tempResult = string;

        tempResult = LanguageHelper.deleteBrackets(tempResult);
        tempResult = LanguageHelper.deleteOtherNotUsefulSymbols(tempResult);
        tempResult = LanguageHelper.reduceSpaces(tempResult);


        return deleteLoanedSymbols(tempResult.trim()).trim();
    }

    /**
     * Applies only to English. It maps é and è to e, à and á to a, and ò and ó to o, so "café"
     * matches "cafe".
     */
    private String deleteLoanedSymbols(String string){

        String tempResult = string;
        if (mLanguage != null && mLanguage.getId() == SupportedLanguage.ENG.getId()) {

            tempResult = tempResult.replace('é', 'e');
            tempResult = tempResult.replace('è', 'e');
            tempResult = tempResult.replace('à', 'a');
            tempResult = tempResult.replace('á', 'a');
            tempResult = tempResult.replace('ò', 'o');
            tempResult = tempResult.replace('ó', 'o');
        }

        return tempResult;
    }

    /**
     * The caseRecognition setting for the language id turns on case sensitivity, but Hebrew,
     * Arabic and Vietnamese ignore it. Hebrew and Arabic accept either an ignore-case match or a
     * primary-collator match, and Vietnamese always lowercases both strings.
     */
    private boolean equalStrings(GameSettings gameSettings, String string_1, String string_2){

        String preResult_1 = cleanString(string_1);
        String preResult_2 = cleanString(string_2);

        boolean result_boolean = false;
        boolean caseSensitive = false;

        // A null gameSettings or null language leaves the comparison case-insensitive.
        if (gameSettings != null && mLanguage != null && gameSettings.getCaseRecognition().get(mLanguage.getId())) {
            caseSensitive = true;
        }

        if (mLanguage != null && mLanguage.getId() == SupportedLanguage.HEB.getId()) {

            result_boolean = (preResult_1.equalsIgnoreCase(preResult_2)
                    || mCollator_heb.equals(preResult_1,preResult_2));
        }
        else if (mLanguage != null && mLanguage.getId() == SupportedLanguage.ARA.getId()) {
            result_boolean =  (preResult_1.equalsIgnoreCase(preResult_2)
                    || mCollator_ara.equals(preResult_1,preResult_2));
        }
        else if (mLanguage != null && mLanguage.getId() == SupportedLanguage.TUR.getId()) {

            if(!caseSensitive){

                preResult_1 = preResult_1.toLowerCase(mLocaleTur);
                preResult_2 = preResult_2.toLowerCase(mLocaleTur);
            }

            result_boolean =  (mCollator_tur.equals(preResult_1,preResult_2));
        } else if (mLanguage != null && mLanguage.getId() == SupportedLanguage.RUS.getId()) {

            if(!caseSensitive){

                preResult_1 = preResult_1.toLowerCase();
                preResult_2 = preResult_2.toLowerCase();
            }
            // With case ignored, "Ёлка" becomes "ёлка" and then "елка", so it equals "елка".
            result_boolean =  (mCollator_rus.equals(TextHelper.replaceAll(preResult_1, mReplacerRus),
                    TextHelper.replaceAll(preResult_2, mReplacerRus)));

        } else if (mLanguage != null && mLanguage.getId() == SupportedLanguage.VIE.getId()) {

            preResult_1 = preResult_1.toLowerCase();
            preResult_2 = preResult_2.toLowerCase();

            result_boolean =  (mCollator_vie.equals(preResult_1,preResult_2));
        }else{

            // Languages without a dedicated branch first try exact or ignore-case equality.
            result_boolean = caseSensitive ? (preResult_1.equals(preResult_2)) :
                    (preResult_1.equalsIgnoreCase(preResult_2));

            // On failure, retries with a TERTIARY collator for the main language's locale. If that
            // locale is missing, it uses the second language's locale, then English. If the main
            // id maps to no SupportedLanguage, the first result stands.
            if (!result_boolean && mLanguage != null) {

                final SupportedLanguage supportedLanguage1 = SupportedLanguage.fromId(mLanguage.getId());

                final SupportedLanguage supportedLanguage2;
                if (_secondLanguage != null) {
                    supportedLanguage2 = SupportedLanguage.fromId(_secondLanguage.getId());
                }
                else {
                    supportedLanguage2 = null;
                }

                if (supportedLanguage1 != null) {
                    Locale locale = supportedLanguage1.getLocale();

                    if (locale == null && supportedLanguage2 != null) {
                        locale = supportedLanguage2.getLocale();
                    }

                    if (locale == null) {
                        locale = SupportedLanguage.ENG.getLocale();
                    }

                    if (locale != null) {
                        final Collator collator = Collator.getInstance(locale);
                        collator.setStrength(Collator.TERTIARY);

                        // Lowercasing with the same locale makes case irrelevant, even though a
                        // TERTIARY collator distinguishes case.
                        preResult_1 = (!caseSensitive) ? preResult_1.toLowerCase(locale) : preResult_1;
                        preResult_2 = (!caseSensitive) ? preResult_2.toLowerCase(locale) : preResult_2;

                        result_boolean = collator.equals(preResult_1, preResult_2);
                    }
                    else {
                        final String message = "Locale is null for supported language id: " + mLanguage.getId();
                        Logger2.log(message, new Throwable(message));
                    }
                }
            }
        }

        return result_boolean;
    }

    /**
     * Returns true at once if the whole strings match. Otherwise both strings are split with the
     * translator separator, and the check below applies. For example, if the split yields "dog"
     * and "hound" from the first string, the second string "hound" passes, but "hound" plus "cat"
     * fails on "cat".
     */
    public boolean equal(GameSettings gameSettings, Language language, Language secondLanguage, String string_1, String string_2) {

        mLanguage = language;
        _secondLanguage = secondLanguage;

        // Non-breaking spaces become plain spaces before trimming, so edge or inner ones cannot
        // block a match.
        string_1 = string_1.replace("\u00A0", " ").trim();
        string_2 = string_2.replace("\u00A0", " ").trim();

        boolean result_boolean = equalStrings(gameSettings, string_1, string_2);

        if (result_boolean) return true;

        // From here on gameSettings must not be null, although equalStrings accepts null.
        List<String> string_1_list = _stringSeparator.separate(string_1, gameSettings.getTranslatorSeparator().get());
        List<String> string_2_list = _stringSeparator.separate(string_2, gameSettings.getTranslatorSeparator().get());

        // Every part of the second string must match some part of the first one
        result_boolean = true;

        // Stops at the first part of the second string that finds no match. An empty second list
        // leaves the result true.
        for(int j=0;j<string_2_list.size() && result_boolean;j++) {

            boolean equal = false;
            String second_temp = string_2_list.get(j);
            for (String first_temp : string_1_list) {

                equal = equalStrings(gameSettings, first_temp, second_temp);

                if (equalStrings(gameSettings, first_temp, second_temp)) {
                    equal = true;
                    break;
                }
            }
            result_boolean = equal;
        }

        return result_boolean;
    }

    /**
     * Unlike equal, this skips the whole-string check. For each part of the second string, it
     * records whether any part of the first matches. words and separators both come from the
     * second string, and equality stays index-aligned with words.
     */
    public EqualResult getEqualResult(GameSettings gameSettings, Language language, Language secondLanguage,
                                      String string_1, String string_2) {

        mLanguage = language;
        _secondLanguage = secondLanguage;

        EqualResult equalResult =  new EqualResult();


        string_1 = string_1.replace("\u00A0", " ").trim();
        string_2 = string_2.replace("\u00A0", " ").trim();

        List<String> string_1_list = _stringSeparator.separate(string_1, gameSettings.getTranslatorSeparator().get());
        List<String> string_2_list = _stringSeparator.separate(string_2, gameSettings.getTranslatorSeparator().get());
        List<String> separators = _stringSeparator.getSeparatorsFromString(string_2, gameSettings.getTranslatorSeparator().get());

        equalResult.words.addAll(string_2_list);
        equalResult.separators.addAll(separators);

        for(int j=0;j<string_2_list.size();j++) {

            boolean equal = false;
            String second_temp = string_2_list.get(j);
            for (String first_temp : string_1_list) {

                equal = equalStrings(gameSettings, first_temp, second_temp);

                if (equalStrings(gameSettings, first_temp, second_temp)) {
                    equal = true;
                    break;
                }
            }
            equalResult.equality.add(equal);
        }

        return equalResult;
    }



    /**
     * Counts matching leading characters by comparing growing prefixes and stopping at the first
     * prefix that fails. For "cat" and "car", the prefixes "c" and "ca" match and the third does
     * not, giving 2. Each prefix pair goes through equalStrings, so cleaning and collation rules
     * apply to it.
     */
    public int getLastEqualIndex(GameSettings gameSettings,Language language, Language secondLanguage, String string_1, String string_2) {

        mLanguage = language;
        _secondLanguage = secondLanguage;

        string_1 = string_1.replace("\u00A0", " ").trim();
        string_2 = string_2.replace("\u00A0", " ").trim();
        int result_counter = 0;

        int minStringLength = Math.min(string_1.length(), string_2.length());

        boolean equal = true;

        for(int i=1; i<=minStringLength && equal;i++){

            equal = equalStrings(gameSettings,string_1.substring(0,i),string_2.substring(0,i));

            if(equal)
                result_counter++;
            else
                break;
        }

        return result_counter;
    }

    /**
     * Splits with the same normalization and separator as the matching methods and returns the
     * part count. It does not read or change the language fields.
     */
    public int getStringParts(GameSettings gameSettings, String string_1){

        string_1 = string_1.replace("\u00A0", " ").trim();
        List<String> string_1_list = _stringSeparator.separate(string_1, gameSettings.getTranslatorSeparator().get());

        return string_1_list.size();
    }

    /**
     * Result of getEqualResult, with equality and words sharing indexes.
     */
    public static class EqualResult {

        public List<Boolean> equality = new ArrayList<>();
        public List<String> words = new ArrayList<>();
        public List<String> separators = new ArrayList<>();

        /**
         * Returns the stored separator plus a space, or ", " when the index is past the stored
         * separators. With separators ["/"], index 0 gives "/ " and index 1 gives ", ".
         */
        public String getSeparator(int wordIndex) {
            return wordIndex < separators.size() ? separators.get(wordIndex) + " " : ", ";
        }

    }
}
