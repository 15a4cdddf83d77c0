/*
 * Text utilities: finding and highlighting Cyrillic letters outside bracket pairs, guessing text
 * direction from the first character, scaling font size, folding marks and case for substring
 * search, replacing characters, and deciding whether Cyrillic should be highlighted. The two
 * Cyrillic scans share one bracket stack field and clear it at the start of each scan.
 */
package com.syladex.fc.infrastructure.helpers.text;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper;

import java.text.Normalizer;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;

import app.util2.AppUtilsKt;

import com.syladex.core.languages.LanguageType;
import com.syladex.core.languages.LanguageType;

public class TextHelper {
    private final LanguageHelper _languageHelper;
    /**
     * The two maps give each bracket kind the same number, so a closing bracket pairs with the
     * most recent opening bracket of its kind.
     */
    private final Map<Character, Integer> openBrackets = ImmutableMap.of(
            '(', 1, '[', 2, '{', 3, '<', 4);
    private final Map<Character, Integer> closeBrackets = ImmutableMap.of(
            ')', 1, ']', 2, '}', 3, '>', 4);
    private final Stack<Integer> brackets = new Stack<>();
    /**
     * mPattern removes every combining mark. mPatternWithTones removes only the Combining
     * Diacritical Marks block, so marks outside it, such as Thai tone marks, survive.
     */
    private final Pattern mPattern = Pattern.compile("\\p{M}+|\\p{InCombiningDiacriticalMarks}+");
    private final Pattern mPatternWithTones = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    private final Set<Byte> mRTL =
            ImmutableSet.of(Character.DIRECTIONALITY_RIGHT_TO_LEFT,
                    Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC,
                    Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING,
                    Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE
            );

    public TextHelper(LanguageHelper languageHelper) {
        this._languageHelper = languageHelper;
    }


    /**
     * When ignoreWithinBrackets is false, the stack stays empty and every Cyrillic letter is
     * coloured. When it is true, an opening bracket is pushed, and a closing bracket pops only if
     * it matches the top. A mismatched closing bracket is handled like any other character. For
     * example, "a(б)в" colours only в, and an unclosed bracket suppresses everything after it.
     */
    public void highlightCyrillicChars(Spannable spannable, int color, boolean ignoreWithinBrackets) {
        brackets.clear();
        int position;
        if ((spannable != null) && spannable.length() > 0) {
            for (position = 0; position < spannable.length(); position++) {
                char c = spannable.charAt(position);
                if (ignoreWithinBrackets) {
                    if (openBrackets.containsKey(c)) {
                        Integer openBracket = openBrackets.get(c);
                        brackets.push(openBracket);
                        continue;
                    } else if (closeBrackets.containsKey(c) && !brackets.isEmpty()) {
                        int openBracket = brackets.lastElement();
                        Integer closeBracket = closeBrackets.get(c);
                        if (closeBracket == openBracket) {
                            brackets.pop();
                            continue;
                        }
                    }
                }

                if (brackets.isEmpty() && _languageHelper.isCyrillicCharacter(c)) {
                    try {
                        spannable.setSpan(new BackgroundColorSpan(color), position, position + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (IndexOutOfBoundsException ex) {
                        // An out-of-range span ends the scan early instead of throwing.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Uses the same bracket scan as highlightCyrillicChars but stops at the first Cyrillic letter
     * outside brackets.
     */
    public boolean isContainedCirillicChars(Spannable spannable, boolean ignoreWithinBrackets) {
        brackets.clear();
        if ((spannable != null) && spannable.length() > 0) {
            for (int position = 0; position < spannable.length(); position++) {
                char c = spannable.charAt(position);
                if (ignoreWithinBrackets) {
                    if (openBrackets.containsKey(c)) {
                        Integer openBracket = openBrackets.get(c);
                        brackets.push(openBracket);
                        continue;
                    } else if (closeBrackets.containsKey(c) && !brackets.isEmpty()) {
                        int openBracket = brackets.lastElement();
                        Integer closeBracket = closeBrackets.get(c);
                        if (closeBracket == openBracket) {
                            brackets.pop();
                            continue;
                        }
                    }
                }

                if (brackets.isEmpty()) {
                    if (_languageHelper.isCyrillicCharacter(c)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns whether character represents right to left script or null if unknown
     */
    public Boolean isRTL(CharSequence text) {
        if (!AppUtilsKt.isBlankOrNull(text)) {
            char c = text.charAt(0);
            return mRTL.contains(Character.getDirectionality(c));
        }
        return null;
    }

    /**
     * Returns a SpannableString with one span over the whole text; for example, a multiplier of
     * 1.5 draws it at 150% of the surrounding size.
     */
    public CharSequence changeRelativeFontSize(CharSequence text, float multiplier) {
        if (!AppUtilsKt.isBlankOrNull(text)) {
            SpannableString t = new SpannableString(text);
            t.setSpan(new RelativeSizeSpan(multiplier), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return t;
        }
        return text;
    }

    /**
     * Safe without exception
     */
    public boolean containedIgnoredCase(String str, String substr_lc, LanguageType currentLanguage) {
        // The substring is expected to be normalized and lowercased already, since only str goes
        // through normilizeAndToLower. An empty or blank substring gives false.
        if (AppUtilsKt.isEmptyString(str) || AppUtilsKt.isEmptyString(substr_lc) || AppUtilsKt.isEmptyString(substr_lc.trim())) {
            return false;
        }

        str = normilizeAndToLower(str, currentLanguage);
        // An empty normalized result comes from a string of only removable marks or from a failed
        // normalization, and it counts as contained.
        if (AppUtilsKt.isEmptyString(str)) {
            return true;
        } else {
            return str.contains(substr_lc);
        }
    }

    /**
     * Neither string is normalized here; the caller must pass both in already folded form.
     */
    public boolean containedIgnoredCaseWithNormilizedStrings(String str, String substr_lc) {
        if (AppUtilsKt.isEmptyString(str) || AppUtilsKt.isEmptyString(substr_lc) || AppUtilsKt.isEmptyString(substr_lc.trim())) {
            return false;
        }

        if (AppUtilsKt.isEmptyString(str)) {
            return true;
        } else {
            return str.contains(substr_lc);
        }
    }

    /**
     * Decomposes to NFD, strips marks and lowercases with the default locale. For example, "Café"
     * becomes "Cafe" plus a combining acute, then "Cafe", then "cafe". Thai keeps its tone marks,
     * and any exception gives "".
     */
    public String normilizeAndToLower(String str, LanguageType currentLanguage) {
        String result;
        boolean skipPreserveTootle = (currentLanguage != null) && (((LanguageType) currentLanguage).id == LanguageType.THA.id);
        if (AppUtilsKt.isEmptyString(str)) {
            return "";
        }

        try {
            if (skipPreserveTootle) {
                result =  Normalizer.normalize(str, Normalizer.Form.NFD);
                result = mPatternWithTones.matcher(result).replaceAll("");
                return result.toLowerCase();
            } else {
                result =  Normalizer.normalize(str, Normalizer.Form.NFD);
                result = mPattern.matcher(result).replaceAll("");
                return result.toLowerCase();
            }
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Pairs are applied in list order over the whole string, so a later pair sees the output of
     * earlier ones. An empty string or an empty rule set returns s unchanged.
     */
    public String replaceAll(String s, List<Pair<Character, Character>> mRuleSet) {
        if (!TextUtils.isEmpty(s) && !AppUtilsKt.isEmptyCollection(mRuleSet)) {
            for (Pair<Character, Character> pair : mRuleSet) {
                s = s.replace(pair.first, pair.second);
            }
        }
        return s;
    }

    /**
     * A Cyrillic UI always gives false. With no translation language, the answer is just whether
     * the UI is not Cyrillic. Otherwise it is false only when the translation language is Cyrillic
     * and the UI is in Latin script.
     */
    public boolean shouldHighlightCyrillicChars(LanguageType currentUiLanguage, LanguageType translationLanguage) {
        boolean isCyrillicUi = _languageHelper.isCyrillicLanguage(currentUiLanguage);
        if (translationLanguage != null) {
            if (isCyrillicUi == false) {
                if (!_languageHelper.isCyrillicLanguage(translationLanguage) || !((LanguageType) currentUiLanguage).isLatinScript()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return !isCyrillicUi;
    }

    public boolean shouldHighlightCyrillicChars(LanguageType currentUiLanguage) {
        return shouldHighlightCyrillicChars(currentUiLanguage, null);
    }


}
