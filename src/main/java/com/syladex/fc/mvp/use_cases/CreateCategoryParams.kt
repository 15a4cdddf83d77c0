/*
 * Holds the data for a new category: names keyed by LanguageType and optional creation and
 * last-update dates. The names passed in are copied into a private mutable map, which addName can
 * then extend or overwrite.
 */
package com.syladex.fc.mvp.use_cases

import java.util.Date

import com.syladex.core.languages.LanguageType

class CreateCategoryParams (
    names: Map<LanguageType, String> = emptyMap(),
    val creationDate: Date? = null,
    val lastUpdateDate: Date? = null,
) {
    private val _names: MutableMap<LanguageType, String> = mutableMapOf<LanguageType, String>().also {
        it.putAll(names)
    }
    /**
     * This is a read-only view of the same map, so names added later with addName show up here.
     */
    val names: Map<LanguageType, String>
        get() = _names

    fun addName(languageType: LanguageType, name: String) {
        _names[languageType] = name
    }
}
