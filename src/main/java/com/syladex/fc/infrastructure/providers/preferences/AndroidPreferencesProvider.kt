/*
 * Supplies the app's preference stores, each created lazily from the running MainApplication on
 * its first read and then reused for the provider's lifetime. Callers reach them only through the
 * PreferencesProvider properties. Constructing the provider only stores the context and logger.
 */
package com.syladex.fc.infrastructure.providers.preferences

import android.content.Context

import com.syladex.fc.infrastructure.preferences.HiddenOptionPreferences
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.preferences.PremiumInformationPreferences
import com.syladex.fc.infrastructure.preferences.ReviewPreferences
import com.syladex.fc.infrastructure.preferences.SpacedRepetitionPreferences
import com.syladex.fc.infrastructure.preferences.TtsPreferences
import com.syladex.fc.infrastructure.preferences.WorkerObserversPreferences
import com.syladex.fc.infrastructure.preferences.WorkingPreferences
import com.syladex.fc.presentation.features.app.MainApplication

import app.util2.Logger

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AndroidPreferencesProvider(
    context: Context,
    private val _log: Logger,
) : PreferencesProvider {

    private val _context: Context = context
    /**
     * The cast assumes the process's application class is MainApplication; with any other
     * application class, the first read of any preference store throws ClassCastException.
     */
    private val _application: MainApplication by lazy {
        _context.applicationContext as MainApplication
    }

    private val serviceSupervisorJob: CompletableJob by lazy { SupervisorJob() }


    @Suppress("unused")
    private val generalCoroutineScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Default + serviceSupervisorJob)
    }

    /**
     * With lazy's default synchronized mode, each store is created at most once, even if several
     * threads read it for the first time together.
     */
    override val preferences: PreferenceParams by lazy { PreferenceParams(_application) }
    override val reviewPreferences: ReviewPreferences by lazy { ReviewPreferences(application = _application) }
    override val spacedRepetitionPreferences: SpacedRepetitionPreferences by lazy { SpacedRepetitionPreferences(application = _application) }
    override val workingPreferences: WorkingPreferences by lazy { WorkingPreferences(application = _application) }
    override val ttsPreferences: TtsPreferences by lazy { TtsPreferences(application = _application) }
    override val premiumInformationPreferences: PremiumInformationPreferences by lazy { PremiumInformationPreferences(application = _application) }
    override val workerObserversPreferences: WorkerObserversPreferences by lazy { WorkerObserversPreferences(context = _application) }
    /**
     * Reading this forces preferences to be built first, and the hidden options then work on that
     * same PreferenceParams instance rather than on a separate one.
     */
    override val hiddenOptionPreferences: HiddenOptionPreferences by lazy { HiddenOptionPreferences(preferences = preferences) }

}
