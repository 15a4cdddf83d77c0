/*
 * Compares strings with a locale-aware Collator once enableLanguage has built one, and with plain
 * String.compareTo before that or when the language has no locale. enableLanguage keeps the
 * language id and rebuilds the collator only when the id changes or no collator is held, so
 * repeated calls with the same language cost little.
 */
package com.syladex.fc.presentation.core.utils

import com.syladex.core.languages.LanguageType
import app.util2.Logger
import java.text.Collator

class StringComparator(){
    private var _collator: Collator? = null;
    private var _languageId: Int? = null;

    /**
     * Returns negative, zero or positive like a Comparator; without a collator the order follows
     * UTF-16 char values, so "Z" sorts before "a".
     */
    fun compare(firstStr: String, secondStr: String): Int {
        val collator = _collator;
        if (collator != null)
            return collator.compare(firstStr, secondStr);
        else
            return firstStr.compareTo(secondStr);
    }

    fun enableLanguage(language: LanguageType){
        try
        {
            var needChangeLanguage:Boolean;
            var isEqualLanguages = _languageId?.let { it == language.id } ?: false;
            if(isEqualLanguages && _collator != null)
                needChangeLanguage = false;
            else
                needChangeLanguage = true;

            if(needChangeLanguage){
                _languageId = language.id;

                run currentLanguage@{
                    val locale = language.locale;
                    if (locale == null) { _collator = null; return@currentLanguage; }
                    val collator = Collator.getInstance(locale);
                    collator.decomposition = Collator.CANONICAL_DECOMPOSITION;
                    // SECONDARY strength counts accent differences but not case differences, so
                    // "Apple" and "apple" compare as 0.
                    collator.strength = Collator.SECONDARY;
                    _collator = collator;
                }
            }
        }
        catch(ex: Exception){
            Logger.error("StringComparator::enableLanguage ${ex}", ex);
        }
    }
}
