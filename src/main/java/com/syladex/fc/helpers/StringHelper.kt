/*
 * Joins strings pairwise through a localized format resource, so the separator and the word order
 * follow the current locale.
 */
package com.syladex.fc.helpers

import U2.Localizer

import com.syladex.fc.R

class StringHelper(localizer: Localizer) {
    private val _localizer: Localizer = localizer

    fun joinItemsWithSeparator(items: List<String>): String {
        var result = StringBuilder()
        items.forEach { item ->
            if (result.isEmpty()) {
                result.append(item)
            } else {
                // Folds from the left: each new item is formatted together with everything joined
                // so far, so a, b, c becomes format(format(a, b), c).
                result = StringBuilder().append(
                    _localizer.getString(
                        R.string.word_separation,
                        result.toString(),
                        item
                    )
                )
            }
        }
        return result.toString()
    }

}
