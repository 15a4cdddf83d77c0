/*
 * Holds the list of selectable languages and the user's native language. On init it loads the
 * stored choice from preferences, then writes each later selection back to them.
 */
package com.syladex.fc.data.models

import com.syladex.fc.app.base.GeneralModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import kotlinx.coroutines.CoroutineScope
import com.syladex.core.languages.LanguageType as Language

class LanguageModel(preferences: PreferenceParams, parentCoroutineScope: CoroutineScope) : GeneralModel(parentCoroutineScope) {
    private val _preferences = preferences
    val languages = mutableListOf<Language>()
    val nativeLanguage = LiveProperty<Language>(scope, Language.NONE)

    override fun onInit() {
        // Appends every Language entry, so a second onInit call would list each language twice.
        languages.addAll(Language.entries)
        val nl = _preferences.nativeLanguage
        nativeLanguage.value = Language.getById(nl.id)
        subscribe(nativeLanguage, ::onNativeLanguageSelected)
    }

    private fun onNativeLanguageSelected(language: Language) {
        _preferences.setNativeLanguage(language)
    }

}
