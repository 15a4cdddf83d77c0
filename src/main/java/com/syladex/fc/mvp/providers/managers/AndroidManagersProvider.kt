/*
 * Supplies the theme and text-to-speech managers, building each lazily on first read from
 * settings, the log service and the application context. Only the application context is kept from
 * the context passed in, so this provider holds no reference to a shorter-lived context. The TTS
 * manager receives a scope that combines a default dispatcher with a lazily created job; both are
 * built only when ttsManager is first read.
 */
package com.syladex.fc.mvp.providers.managers

import P2.TtsManager

import W4.CoroutineScope
import W4.CoroutineScopes
import W4.Dispatchers
import W4.Job
import W4.Jobs

import android.content.Context

import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.providers.services.ServicesProvider
import com.syladex.fc.mvp.providers.settings.SettingsProvider
import com.syladex.fc.theme.ThemeManager

class AndroidManagersProvider(context: Context, servicesProvider: ServicesProvider, settingsProvider: SettingsProvider) :
    ManagersProvider {

    private val _applicationContext = context.applicationContext

    private val _settingsProvider: SettingsProvider = settingsProvider

    private val _serviceProvider: ServicesProvider = servicesProvider

    /**
     * Created on first use through managerCoroutineScope, which in this class only ttsManager
     * uses.
     */
    private val _supervisorJob: Job by lazy {
        Jobs.supervisorJob()
    }

    private val managerCoroutineScope: CoroutineScope by lazy {
        CoroutineScopes.create(Dispatchers.default() + _supervisorJob)
    }

    private val application: MainApplication
        get() = _applicationContext as MainApplication

    /**
     * The same log service is shared with other managers through the services provider.
     */
    override val themeManager: ThemeManager by lazy {
        ThemeManager(_settingsProvider.themeSettings, _serviceProvider.log)
    }

    override val ttsManager: TtsManager by lazy {
        TtsManager(_applicationContext, _settingsProvider.ttsSettings, managerCoroutineScope)
    }
}
