/*
 * Holds the data for creating a category: one name per language plus optional creation and update
 * dates.
 */
package com.syladex.fc.domain.value_objects.input_infos

import com.syladex.core.languages.LanguageType
import java.util.Date

class CreateCategoryInputInfo(
    names: Map<LanguageType, String> = mapOf(),
    val creationDate: Date? = null,
    val lastUpdateDate: Date? = null
) {
    /**
     * Works on a copy of the passed map, so addName can change it; a second name for a language
     * replaces the first.
     */
    private val _names: MutableMap<LanguageType, String> = names.toMutableMap()
    val names: Map<LanguageType, String>  get() = _names

    fun addName(languageType: LanguageType, name: String){
        _names.put(languageType, name);
    }
}
