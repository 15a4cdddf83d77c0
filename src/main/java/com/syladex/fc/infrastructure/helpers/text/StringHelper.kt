/*
 * Joins strings into one text through the localized word_separation template, applied pairwise.
 */
package com.syladex.fc.infrastructure.helpers.text

import app.util2.Localizer
import com.syladex.fc.R

class StringHelper(private val _localizer: Localizer) {

    fun joinItemsWithSeparator(items: List<String>): String {
        // An empty list gives an empty string.
        return items.fold("") { acc, s ->
            if (acc.isEmpty()) s else _localizer.getString(R.string.word_separation, acc, s)
        }
    }
}
