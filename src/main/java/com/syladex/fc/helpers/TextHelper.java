/*
 * Text utilities for search normalization, Cyrillic detection and highlighting, right-to-left
 * detection and character substitution. normilizeAndToLower feeds containedIgnoredCase, while the
 * second contains method expects both sides already normalized. highlightCyrillicChars and
 * isContainedCirillicChars share the static brackets stack to skip text inside matched brackets.
 * Each clears the stack before scanning, so one scan must finish before the next begins.
 */
package com.syladex.fc.helpers;

import U2.CommonUtils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.text.Normalizer;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;

import z2.Language;
import z2.Languages;

public class TextHelper {

    /**
     * Each opener maps to the same number as its closer, so a closer matches the stack top when
     * the numbers are equal.
     */
    private final static Map<Character, Integer> openBrackets = ImmutableMap.of('(', 1, '[', 2, '{', 3, '<', 4);
    private final static Map<Character, Integer> closeBrackets = ImmutableMap.of(')', 1, ']', 2, '}', 3, '>', 4);
    private static Stack<Integer> brackets = new Stack<>();

    private final static Pattern mPattern = Pattern.compile("\\p{M}+|\\p{InCombiningDiacriticalMarks}+");
    private final static Pattern mPatternWithTones = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    /**
     * Directionality codes that mark a character as right-to-left; isRTL casts getDirectionality
     * to byte to look them up.
     */
    private static Set<Byte> mRTL = ImmutableSet.of(Character.DIRECTIONALITY_RIGHT_TO_LEFT,
            Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC,
            Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING,
            Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE);

    /**
     * Decomposes to NFD, strips combining marks and lower-cases, so "Café" becomes "cafe". For
     * Thai only the Combining Diacritical Marks block is stripped, so marks from other blocks,
     * such as Thai tone marks, stay. Null or empty input, or any exception, gives an empty string.
     */
    public static String normilizeAndToLower(String word, Language language) {
        boolean isLanguageThai = language != null && language.getId() == Languages.THA.getId();
        String normalizedWord = "";
        if (!CommonUtils.INSTANCE.isEmpty(word)) {
            try {
                normalizedWord = isLanguageThai
                        ? mPatternWithTones.matcher(
                        Normalizer.normalize(word, Normalizer.Form.NFD)).replaceAll("").toLowerCase()
                        : mPattern.matcher(
                        Normalizer.normalize(word, Normalizer.Form.NFD)).replaceAll("").toLowerCase();
            } catch (Exception ex) {
                // falls back to an empty string
            }
        }
        return normalizedWord;
    }

    public static CharSequence changeRelativeFontSize(CharSequence word, float newFontSize) {
        if (CommonUtils.INSTANCE.isEmpty(word))
            return word;

        SpannableString spannableWord = new SpannableString(word);
        spannableWord.setSpan(new RelativeSizeSpan(newFontSize), 0, word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableWord;
    }

    /**
     * Only checkedString is normalized; valueForChecking is matched as given, so it must already
     * be normalized lower-case. A blank value gives false, and a non-empty string that normalizes
     * to nothing gives true.
     */
    public static boolean containedIgnoredCase(String checkedString, String valueForChecking, Language language) {
        if (CommonUtils.INSTANCE.isEmpty(checkedString) || CommonUtils.INSTANCE.isEmpty(valueForChecking) || CommonUtils.INSTANCE.isEmpty(valueForChecking.trim()))
            return false;

        String normalizedCheckedString = TextHelper.normilizeAndToLower(checkedString, language);

        if (!CommonUtils.INSTANCE.isEmpty(normalizedCheckedString))
            return normalizedCheckedString.contains(valueForChecking);

        return true;
    }

    /**
     * A plain substring test for callers that normalized both strings; empty inputs or a
     * whitespace-only value give false.
     */
    public static boolean containedIgnoredCaseWithNormilizedStrings(String checkedString, String normalizedValueForChecking) {
        if (CommonUtils.INSTANCE.isEmpty(checkedString) || CommonUtils.INSTANCE.isEmpty(normalizedValueForChecking) || CommonUtils.INSTANCE.isEmpty(normalizedValueForChecking.trim()))
            return false;

        if (!CommonUtils.INSTANCE.isEmpty(checkedString))
            return checkedString.contains(normalizedValueForChecking);

        return true;
    }

    /**
     * With considerOpenBrackets set, only Cyrillic characters outside brackets get a background
     * span: in "дом (кот)" just д, о and м are marked. An opener is pushed and skipped, and a
     * closer pops only when it matches the top. An unmatched closer is treated as ordinary text.
     */
    public static void highlightCyrillicChars(Spannable spannableString, int color, boolean considerOpenBrackets) {
        brackets.clear();

        if (spannableString != null && spannableString.length() > 0) {
            char ch = 0;

            for(int i = 0; i < spannableString.length(); i++) {
                ch = spannableString.charAt(i);

                if (considerOpenBrackets){
                    if(openBrackets.containsKey(ch)){
                        brackets.push(openBrackets.get(ch));
                        continue;
                    }
                    else{
                        if(closeBrackets.containsKey(ch) && brackets.size() > 0){
                            int topBracketNumber = brackets.lastElement();
                            int thisCloseBracketNumber = closeBrackets.get(ch);
                            if(thisCloseBracketNumber ==  topBracketNumber){
                                brackets.pop();
                                continue;
                            }
                        }
                    }
                }

                if(considerOpenBrackets == false || brackets.size() <= 0){
                    if (LanguageHelper.isCyrillicCharacter(ch)) {
                        try {
                            spannableString.setSpan(new BackgroundColorSpan(color), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }catch (IndexOutOfBoundsException ioube){
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the same bracket rules as highlightCyrillicChars but returns true at the first
     * Cyrillic character outside brackets; null or empty text gives false.
     */
    public static boolean isContainedCirillicChars(Spannable spannableString, boolean considerOpenBrackets) {
        brackets.clear();

        if (spannableString != null && spannableString.length() > 0) {
            char ch = 0;

            for(int i = 0; i < spannableString.length(); i++) {
                ch = spannableString.charAt(i);

                if (considerOpenBrackets){
                    if(openBrackets.containsKey(ch)){
                        brackets.push(openBrackets.get(ch));
                        continue;
                    }
                    else{
                        if(closeBrackets.containsKey(ch) && brackets.size() > 0){
                            int topBracketNumber = brackets.lastElement();
                            int thisCloseBracketNumber = closeBrackets.get(ch);
                            if(thisCloseBracketNumber ==  topBracketNumber){
                                brackets.pop();
                                continue;
                            }
                        }
                    }
                }

                if(considerOpenBrackets == false || brackets.size() <= 0){
                    if (LanguageHelper.isCyrillicCharacter(ch)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only the first character is checked: "שלום abc" gives true and "abc שלום" gives false. Empty
     * or null input yields null rather than false.
     */
    public static Boolean isRTL(CharSequence value){
        if(CommonUtils.INSTANCE.isEmpty(value))
            return null;

        char c = value.charAt(0);
        return mRTL.contains(Byte.valueOf((byte) Character.getDirectionality(c)));
    }

    public static boolean shouldHighlightCyrillicChars(Language langOne) {
        return  shouldHighlightCyrillicChars(langOne, null);
    }

    /**
     * With two languages, highlighting is off when langOne is Cyrillic, or when langTwo is
     * Cyrillic and langOne is Latin. With langTwo null, it is on for any non-Cyrillic langOne.
     */
    public static boolean shouldHighlightCyrillicChars(Language langOne, Language langTwo) {
        if(langTwo != null) {
            if (LanguageHelper.isCyrillicLanguage(langOne))
                return false;
            else {
                if (LanguageHelper.isCyrillicLanguage(langTwo) && langOne.isLatin())
                    return false;
                else
                    return true;
            }
        }

        return !LanguageHelper.isCyrillicLanguage(langOne);
    }


    /**
     * Applies the pairs in list order to the running result, so later pairs see earlier output:
     * (a,b) then (b,c) turn "ab" into "cc".
     */
    public static String replaceAll(String word, List<Pair<Character, Character>> replacement) {
        if(TextUtils.isEmpty(word) || CommonUtils.INSTANCE.isEmpty(replacement))
            return  word;

        String result = word;
        for (Pair<Character, Character> pairSymbol : replacement) {
            result = result.replace(pairSymbol.first.charValue(), pairSymbol.second.charValue());
        }

        return result;
    }
}
