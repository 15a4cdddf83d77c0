/*
 * Lazily creates one data source of each kind and caches it. Each source is built from the
 * application, its shared preferences or the logger. Until a source is first read, nothing is
 * created.
 */
package com.syladex.fc.mvp.providers.sources

import app.util2.Logger as Log
import com.syladex.fc.data_layer.sources.AdsPreferencesSource
import com.syladex.fc.data_layer.sources.LanguagePreferencesSource
import com.syladex.fc.data_layer.sources.SecuredDataStore
import com.syladex.fc.data_layer.sources.SecuredPreferencesSource
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.providers.preferences.PreferencesProvider

class CommonSourcesProvider(application: MainApplication,
                            preferencesProvider: PreferencesProvider,
                            log:Log): SourcesProvider {
    private val _application: MainApplication = application
    private val _preferencesProvider = preferencesProvider
    private val _log = log;

    /**
     * Hands the source the underlying sharedPreference object, not the preferences wrapper.
     */
    override val languageSource: LanguagePreferencesSource by lazy {
        LanguagePreferencesSource(_preferencesProvider.preferences.sharedPreference)
    }

    override val securedPreferencesSource: SecuredPreferencesSource by lazy {
        SecuredPreferencesSource(_application, _log)
    }

    /**
     * Built from the same application and logger as securedPreferencesSource, but as a separate
     * object.
     */
    override val securedDataStore: SecuredDataStore by lazy {
        SecuredDataStore(_application, _log)
    }

    /**
     * The lambda captures the constructor parameter, which is the same object stored in
     * _application.
     */
    override val adsPreferencesSource: AdsPreferencesSource by lazy {
        AdsPreferencesSource(application)
    }
}
