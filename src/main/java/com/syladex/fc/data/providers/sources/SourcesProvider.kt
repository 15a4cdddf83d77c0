/*
 * Declares the set of data sources that repository providers pull from, so they depend on this
 * contract rather than on the Android implementation.
 */
package com.syladex.fc.data.providers.sources

import com.syladex.fc.data.sources.AdsPreferencesSource
import com.syladex.fc.data.sources.AnalyticsConsentPreferencesSource
import com.syladex.fc.data.sources.LanguagePreferencesSource
import com.syladex.fc.data.sources.SecuredDataStore
import com.syladex.fc.domain.repositories.DatabaseSource
import com.syladex.fc.domain.repositories.TemplateDatabaseSource

/**
 * Every member is read-only, and the implementation decides when each instance is created.
 */
interface SourcesProvider {
    val dataBaseSource : DatabaseSource
    val templateDatabaseSource: TemplateDatabaseSource
    val languageSource : LanguagePreferencesSource
    val securedDataStore: SecuredDataStore
    val adsPreferencesSource: AdsPreferencesSource
    val analyticsConsentPreferencesSource: AnalyticsConsentPreferencesSource
}
