/*
 * Exposes every Language entry and the user's native language, loading the native language from
 * preferences on init and writing each later change back through the subscription.
 */
package com.syladex.fc.dialogfragments.models

import W4.CoroutineScope

import com.syladex.fc.mvp.base.GeneralModel
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.preferences.PreferenceParams

import z2.Language

class LanguageModel( private val _preferences: PreferenceParams, disposableFactory: ClosableDisposablesFactory, parentCoroutineScope: CoroutineScope ) :
    GeneralModel( disposableFactory, parentCoroutineScope ) {

    public val languages: MutableList<Language> = mutableListOf()
    public val nativeLanguage = LiveProperty( scope, Language.NONE)

    override fun onInit() {
        languages.addAll( Language.entries )

        // The live value is the entry that Language.getById returns for the stored id, not the
        // preference object itself.
        nativeLanguage.value = Language.getById( _preferences.nativeLanguage.id)

        subscribe( nativeLanguage ) { t -> _preferences.nativeLanguage = t }
    }
}
