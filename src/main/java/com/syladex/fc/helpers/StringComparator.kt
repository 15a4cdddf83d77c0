/*
 * Compares strings by locale-aware collation once a language with a locale is enabled, and
 * otherwise falls back to plain lexicographic String order.
 */
package com.syladex.fc.helpers

import app.util2.Logger
import z2.Language

import java.text.Collator

class StringComparator {
    private var _collator: Collator? = null
    private var _languageId: Int? = null

    fun enableLanguage(language: Language) {
        try {
            // Reuses the existing collator when the same language id is requested again.
            if (_languageId == language.id && _collator != null) {
                return
            }
            _languageId = language.id
            // Cleared first, so a language without a locale leaves compare on String order instead
            // of the previous language's collator.
            _collator = null
            language.locale?.let {
                _collator = Collator.getInstance(it)
                _collator?.decomposition = Collator.CANONICAL_DECOMPOSITION
                // SECONDARY strength ignores case differences but still treats accent differences
                // as significant.
                _collator?.strength = Collator.SECONDARY
            }
        } catch (e: Exception) {
            Logger.error("StringComparator::enableLanguage $e", e)
        }
    }

    fun compare(firstStr: String, secondStr: String): Int {
        _collator?.let {
            return it.compare(firstStr, secondStr)
        }
        return firstStr.compareTo(secondStr)
    }
}
