/*
 * Splits text on a set of separator strings through a regex alternation, and separately lists, in
 * order, the single-character separators that occur in a text.
 */
package com.syladex.fc.helpers

import U2.Utils

class StringSeparator {
    private fun makeRegExpForSeparators(separators: Set<String>): Regex {
        val str = with(StringBuilder()) {
            separators.forEach {
                if (isEmpty()) {
                    // Each separator is prefixed with a backslash so that punctuation such as . or
                    // | matches literally instead of acting as a regex operator.
                    append("\\$it")
                } else {
                    append("|\\$it")
                }
            }
            this.toString()
        }
        return Regex(str)
    }

    fun getSeparatorsFromString(str: String, separators: Set<String>): List<String> {
        // Checks the text one character at a time, so only one-character separators can match, and
        // every repeated occurrence is kept.
        return str.toList().filter { separators.contains(it.toString()) }
            .map { it.toString() }
    }

    fun separate(str: String, separators: Set<String>): List<String> {
        val regex = makeRegExpForSeparators(separators)
        // An empty separator set gives an empty pattern, and then the whole string is returned as
        // a single item. Otherwise each piece is trimmed, so "a, b" with separator "," gives a and
        // b.
        return if (Utils.hasText(regex.pattern)) {
            regex.split(str).map { it.trim() }.toMutableList()
        } else {
                listOf(str)
            }
    }
}
