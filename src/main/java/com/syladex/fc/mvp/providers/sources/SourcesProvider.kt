/*
 * Declares the data sources shared across the app, for language, secured preferences, secured data
 * storage and ads, each as a read-only property.
 */
package com.syladex.fc.mvp.providers.sources

import com.syladex.fc.data_layer.sources.AdsPreferencesSource
import com.syladex.fc.data_layer.sources.LanguagePreferencesSource
import com.syladex.fc.data_layer.sources.SecuredDataStore
import com.syladex.fc.data_layer.sources.SecuredPreferencesSource

interface SourcesProvider {

    val languageSource: LanguagePreferencesSource
    val securedPreferencesSource: SecuredPreferencesSource
    val securedDataStore : SecuredDataStore
    val adsPreferencesSource: AdsPreferencesSource
}
