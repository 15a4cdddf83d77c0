package com.syladex.fc.domain.value_objects.input_infos

import com.syladex.core.languages.LanguageType as Language3
import java.util.Date

class CreateCategoryInputInfo(
    names: Map<Language3, String> = mapOf(),
    val creationDate: Date? = null,
    val lastUpdateDate: Date? = null
) {
    /**
     * Copied so addName never changes the map the caller passed in.
     */
    private val _names: MutableMap<Language3, String> = names.toMutableMap()
    val names: Map<Language3, String>  get() = _names

    /**
     * A repeated language replaces its earlier name.
     */
    fun addName(languageType: Language3, name: String){
        _names.put(languageType, name);
    }
}
