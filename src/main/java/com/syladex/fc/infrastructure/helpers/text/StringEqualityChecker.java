/*
 * Checks whether a user's typed answer matches the expected answer, with comparison rules chosen
 * by language. Each public entry point first stores the language and second language in fields,
 * and equalStrings and deleteLoanedSymbols then read them, so an instance holds the settings of
 * its latest call. Strings first have no-break spaces turned into spaces and are trimmed.
 * equalStrings then cleans them and compares them whole. After that, the strings are split into
 * parts by the translator separator setting, and each part of the expected answer is looked for
 * among the user's parts. equal gives one verdict, getEqualResult gives a flag for each part, and
 * getLastEqualIndex measures the longest matching prefix.
 */
package com.syladex.fc.infrastructure.helpers.text;

import android.util.Pair;

import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings;
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper;

import com.syladex.core.languages.LanguageType;
import com.syladex.core.languages.LanguageType;

import app.util2.Logger;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StringEqualityChecker {
    private final LanguageHelper _languageHelper;
    private final TextHelper _textHelper;
    private final StringSeparator _stringSeparator = new StringSeparator();
    private LanguageType mLanguage = null;
    private LanguageType _secondLanguage = null;

    /**
     * One locale and one collator per language that has its own branch in equalStrings. The
     * constructor sets their strengths, and they are reused for every comparison.
     */
    private final Locale mLocaleHeb = new Locale("he");
    private final Locale mLocaleAra = new Locale("ar");
    private final Locale mLocaleTur = new Locale("tr");
    private final Locale mLocaleRus = new Locale("ru");
    private final Locale mLocaleVie = new Locale("vi", "VN");

    private final Collator mCollator_heb = Collator.getInstance(mLocaleHeb);
    private final Collator mCollator_ara = Collator.getInstance(mLocaleAra);
    private final Collator mCollator_tur = Collator.getInstance(mLocaleTur);
    private final Collator mCollator_rus = Collator.getInstance(mLocaleRus);
    private final Collator mCollator_vie = Collator.getInstance(mLocaleVie);

    /**
     * Character folds for Russian, applied before collation so that й matches и and ё matches е in
     * both cases.
     */
    private final List<Pair<Character, Character>> mReplacerRus = new ArrayList<>();

    public StringEqualityChecker(LanguageHelper languageHelper, TextHelper textHelper) {
        this._languageHelper = languageHelper;
        this._textHelper = textHelper;

        mCollator_heb.setStrength(Collator.PRIMARY);
        mCollator_ara.setStrength(Collator.PRIMARY);
        mCollator_tur.setStrength(Collator.TERTIARY);
        // Canonical decomposition lets precomposed letters and their base-plus-mark forms collate
        // alike.
        mCollator_rus.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        mCollator_rus.setStrength(Collator.TERTIARY);

        mReplacerRus.add(Pair.create('й', 'и'));
        mReplacerRus.add(Pair.create('ё', 'е'));
        mReplacerRus.add(Pair.create('Й', 'И'));
        mReplacerRus.add(Pair.create('Ё', 'Е'));

        mCollator_vie.setStrength(Collator.SECONDARY);
    }

    /**
     * Removes bracketed text and other symbols, collapses runs of spaces and trims; the trim is
     * repeated after deleteLoanedSymbols.
     */
    private String cleanString(String aText) {
        String deletedBracked = _languageHelper.deleteBrackets(aText);
        String deletedOtherNotUsefulSymbols = _languageHelper.deleteOtherNotUsefulSymbols(deletedBracked);
        String trimStr = _languageHelper.reduceSpaces(deletedOtherNotUsefulSymbols).trim();
        return deleteLoanedSymbols(trimStr).trim();
    }

    /**
     * Only acts when the current language is English, and it maps only the lowercase accented
     * letters listed; capitals such as É pass through unchanged.
     */
    private String deleteLoanedSymbols(String aText) {
        // слова типа café или cafè становятся как cafe
        return (mLanguage!= null && ((LanguageType) mLanguage).id == LanguageType.ENG.id) ? aText.replace('é', 'e').replace('è', 'e').replace('à', 'a').replace('á', 'a').replace('ò', 'o').replace('ó', 'o'): aText;
    }

    private boolean equalStrings(GameSettings gameSettings, String userStr, String origStr) {
        boolean isCaseSensitive;
        userStr = cleanString(userStr);
        origStr = cleanString(origStr);

        // True only when settings and a language are both present and the case recognition flag is
        // set for that language id; otherwise comparisons ignore case.
        isCaseSensitive = ((gameSettings != null) && (mLanguage != null) && gameSettings.getCaseRecognition().get(((LanguageType) mLanguage).id));

        if ((mLanguage != null) && ((LanguageType) mLanguage).id == LanguageType.HEB.id) {
            // Hebrew and Arabic never consult the case flag. A PRIMARY collator treats strings as
            // equal when they differ only in secondary or tertiary ways such as marks or case.
            return userStr.equalsIgnoreCase(origStr) || mCollator_heb.equals(userStr, origStr);
        } else if ((mLanguage != null) && ((LanguageType) mLanguage).id == LanguageType.ARA.id) {
            return userStr.equalsIgnoreCase(origStr) || mCollator_ara.equals(userStr, origStr);
        } else if ((mLanguage != null) && ((LanguageType) mLanguage).id == LanguageType.TUR.id) {
            // Should be enabled only if user does not check the caseRecognition field
            if (!isCaseSensitive) {
                userStr = userStr.toLowerCase(mLocaleTur);
                origStr = origStr.toLowerCase(mLocaleTur);
            }
            return mCollator_tur.equals(userStr, origStr);
        } else if ((mLanguage != null) && ((LanguageType) mLanguage).id == LanguageType.RUS.id) {
            // Should be enabled only if user does not check the caseRecognition field
            if (!isCaseSensitive) {
                // Lowercasing happens before the fold, so when the comparison is case sensitive
                // the uppercase pairs still fold Й to И and Ё to Е. For example, ёлка and елка
                // both become елка and match.
                userStr = userStr.toLowerCase();
                origStr = origStr.toLowerCase();
            }
            userStr = _textHelper.replaceAll(userStr, mReplacerRus);
            origStr = _textHelper.replaceAll(origStr, mReplacerRus);
            return mCollator_rus.equals(userStr, origStr);
        } else if ((mLanguage != null) && ((LanguageType) mLanguage).id == LanguageType.VIE.id) {
            // Vietnamese is always lowercased whatever the case flag says, while the SECONDARY
            // collator keeps accent and tone differences significant.
            userStr = userStr.toLowerCase();
            origStr = origStr.toLowerCase();
            return mCollator_vie.equals(userStr, origStr);
        } else {
            boolean res;
            if (isCaseSensitive) { // user entered strict case sensitive readings
                res = userStr.equals(origStr);
            } else {
                res = userStr.equalsIgnoreCase(origStr);
            }
            // This fallback runs only after a plain comparison fails. It picks the locale of the
            // language, then of the second language, then English. The error is logged only when
            // even the English locale is null.
            if (!res && mLanguage != null) {
                // ищем дополнительные совпадения
                LanguageType language = LanguageType.fromId(((LanguageType) mLanguage).id);
                LanguageType secondLanguage = null;
                if (_secondLanguage != null) {
                    secondLanguage = LanguageType.fromId(((LanguageType) _secondLanguage).id);
                }

                if (language != null) {
                    Locale locale = null;
                    locale = language.locale;
                    if ((locale == null) && (secondLanguage != null)) {
                        locale = secondLanguage.locale;
                    }

                    if (locale == null) {
                        locale = LanguageType.ENG.locale;
                    }

                    if (locale != null) {
                        Collator collator = Collator.getInstance(locale);
                        // With TERTIARY strength, case still counts, which is why the
                        // case-insensitive path lowercases both strings first.
                        collator.setStrength(Collator.TERTIARY);
                        if (isCaseSensitive) {
                            res = collator.equals(userStr, origStr);
                        } else {
                            userStr = userStr.toLowerCase(locale);
                            origStr = origStr.toLowerCase(locale);
                            res = collator.equals(userStr, origStr);
                        }
                    } else {
                        String s = "Locale is null for supported language id: " + ((LanguageType) mLanguage).id;
                        Logger.logError(s, new Throwable(s));
                    }
                }
            }
            return res;
        }
    }

    /**
     * The whole strings are tried first. Otherwise each expected part must equal at least one user
     * part, so order and extra user parts don't matter. For example, with a comma separator, user
     * "kitty, cat" passes against expected "cat, kitty". If the expected string splits into no
     * parts, the loop is skipped and the result is true.
     */
    public boolean equal(GameSettings gameSettings, LanguageType language, LanguageType secondLanguage, String userStr, String origStr) {
        mLanguage = language;
        _secondLanguage = secondLanguage;
        userStr = userStr.replace("\u00a0", " ");
        userStr = userStr.trim();
        origStr = origStr.replace("\u00a0", " ");
        origStr = origStr.trim();
        if (equalStrings(gameSettings, userStr, origStr)) {
            return true;
        }

        List<String> userWords = _stringSeparator.separate(userStr, gameSettings.getTranslatorSeparator().get());
        List<String> origWords = _stringSeparator.separate(origStr, gameSettings.getTranslatorSeparator().get());

        for (int o = 0; o < origWords.size(); o++) {
            String origWord = origWords.get(o);

            boolean eq = false;
            for (String userWord : userWords) {
                eq = equalStrings(gameSettings, userWord, origWord);
                if (equalStrings(gameSettings, userWord, origWord)) {
                    eq = true;
                    break;
                }
            }
            if (!eq) {
                return false;
            }
        }
        return true;
    }

    /**
     * There is no whole-string check here. words holds the expected parts, and equality holds one
     * flag per part at the same index. separators comes from the expected string, so a display can
     * rebuild it with each part marked.
     */
    public EqualResult getEqualResult(GameSettings gameSettings, LanguageType language, LanguageType secondLanguage, String userStr, String origStr) {
        mLanguage = language;
        _secondLanguage = secondLanguage;
        EqualResult result = new EqualResult();

        userStr = userStr.replace("\u00a0", " ");
        userStr = userStr.trim();
        origStr = origStr.replace("\u00a0", " ");
        origStr = origStr.trim();

        List<String> userWords = _stringSeparator.separate(userStr, gameSettings.getTranslatorSeparator().get());
        List<String> origWords = _stringSeparator.separate(origStr, gameSettings.getTranslatorSeparator().get());
        List<String> separators = _stringSeparator.getSeparatorsFromString(origStr, gameSettings.getTranslatorSeparator().get());

        result.words.addAll(origWords);
        result.separators.addAll(separators);
        for (int o = 0; o < origWords.size(); o++) {
            String origWord = origWords.get(o);
            boolean eq = false;
            for (String userWord : userWords) {
                eq = equalStrings(gameSettings, userWord, origWord);
                if (equalStrings(gameSettings, userWord, origWord)) {
                    eq = true;
                    break;
                }
            }
            result.equality.add(eq);
        }
        return result;
    }

    /**
     * Accepts two words
     * Returns the index of the letter from which the coincidence ends
     * userStr - user's answer
     * origStr - the correct answer
     */
    public int getLastEqualIndex(GameSettings gameSettings,
                                 LanguageType language, LanguageType secondLanguage,
                                 String userStr, String origStr) {
        // Prefixes grow one character at a time until equalStrings rejects them. For example, user
        // "cap" against "cat": "c" and "ca" match and "cap" fails, leaving index at 3, so 2 is
        // returned. An empty string on either side gives 0.
        mLanguage = language;
        _secondLanguage = secondLanguage;
        userStr = userStr.replace("\u00a0", " ");
        userStr = userStr.trim();
        origStr = origStr.replace("\u00a0", " ");
        origStr = origStr.trim();
        int len = Math.min(userStr.length(), origStr.length());

        int index = 1;
        while (index <= len) {
            String temp_user = userStr.substring(0, index);
            String temp_orig = origStr.substring(0, index);
            if (!equalStrings(gameSettings, temp_user, temp_orig)) {
                break;
            }
            index++;
        }
        return index - 1;
    }


    /**
     * Counts how many parts the string splits into under the same separator setting used by equal
     * and getEqualResult.
     */
    public int getStringParts(GameSettings gameSettings, String s) {
        String text = s;
        text = text.replace("\u00a0", " ");
        text = text.trim();
        List<String> origWords = _stringSeparator.separate(text, gameSettings.getTranslatorSeparator().get());
        return origWords.size();
    }

    /**
     * Three lists that line up with the parts of an expected answer: words, a match flag for each
     * word, and the separators found in the expected string.
     */
    public static class EqualResult {
        public List<Boolean> equality = new ArrayList<>();
        public List<String> words = new ArrayList<>();
        public List<String> separators = new ArrayList<>();

        /**
         * Adds one space to a known separator and falls back to ", " past the end of the list. For
         * example, with separators [";"], index 0 gives "; " and index 1 gives ", ".
         */
        public String getSeparator(int index) {
            String space = " ";
            String defSeparator = ", ";
            if (index < separators.size()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(separators.get(index));
                stringBuilder.append(space);
                return stringBuilder.toString();
            } else {
                return defSeparator;
            }
        }
    }
}
