/*
 * Splits text on a set of separators, trimming each piece, and lists the separator characters
 * found in it.
 */
package com.syladex.fc.infrastructure.helpers.text

import app.util2.isNotEmptyString

class StringSeparator {
    // Builds an alternation of the separators, each escaped with a backslash
    private fun makeRegExpForSeparators(separators: Set<String>): Regex {
        val sb = StringBuilder()
        separators.forEach {
            if (sb.isEmpty()) {
                sb.append("\\${it}")
            }
            else {
                sb.append("|\\${it}")
            }
        }
        return Regex(sb.toString())
    }

    fun getSeparatorsFromString(str: String, separators: Set<String>): List<String> {
        // Checks single characters, so only one-character separators are found, in text order with
        // repeats kept.
        return str.toList().filter { separators.contains(it.toString()) }.map { it.toString() }
    }

    fun separate(str: String, separators: Set<String>): List<String> {
        val regExp = makeRegExpForSeparators(separators)
        // An empty set gives an empty pattern, so the untrimmed text comes back whole.
        return if (regExp.pattern.isNotEmptyString()) regExp.split(str).map { it.trim() }.toList()
        else listOf(str)
    }
}
