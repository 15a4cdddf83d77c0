/*
 * Hands out the app's preference objects, each built on first access through Kotlin's lazy
 * delegate and then kept for the life of this provider, so nothing is read or created until some
 * caller asks for it. Most of them are constructed from the MainApplication instance, while
 * hiddenOptionPreferences is built on top of the shared PreferenceParams object.
 */
package com.syladex.fc.mvp.providers.preferences

import app.util2.Logger as Log
import android.content.Context
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.preferences.HiddenOptionPreferences
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.preferences.PremiumInformationPreferences
import com.syladex.fc.preferences.ReviewPreferences
import com.syladex.fc.preferences.SpacedRepetitionPreferences
import com.syladex.fc.preferences.TtsPreferences
import com.syladex.fc.preferences.WorkerObserversPreferences
import com.syladex.fc.preferences.WorkingPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class AndroidPreferencesProvider (private val _context: Context,
                                  private val _log: Log
) : PreferencesProvider {

    /**
     * The cast runs only on first access, so an application context that is not a MainApplication
     * surfaces as a ClassCastException from whichever application-backed preference is read first.
     */
    private val _application: MainApplication by lazy {
        _context.applicationContext as MainApplication
    }

    private val serviceSupervisorJob: Job by lazy {
        SupervisorJob()
    }

    private val generalCoroutineScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Default + serviceSupervisorJob)
    }

    override val preferences: PreferenceParams by lazy {
        PreferenceParams.getInstance()
    }

    override val hintManager: HintManager by lazy {
        HintManager.getInstance()
    }

    /**
     * Each of these constructors receives the application rather than _context, so the first read
     * of any of them triggers the cast above.
     */
    override val reviewPreferences: ReviewPreferences by lazy {
        ReviewPreferences(_application)
    }

    override val spacedRepetitionPreferences: SpacedRepetitionPreferences by lazy {
        SpacedRepetitionPreferences(_application)
    }

    override val workingPreferences: WorkingPreferences by lazy {
        WorkingPreferences(_application)
    }

    override val ttsPreferences: TtsPreferences by lazy {
        TtsPreferences(_application)
    }

    override val premiumInformationPreferences: PremiumInformationPreferences by lazy {
        PremiumInformationPreferences(_application)
    }

    override val workerObserversPreferences: WorkerObserversPreferences by lazy {
        WorkerObserversPreferences(_application)
    }

    /**
     * Reading this first also initialises preferences, so both end up sharing the same
     * PreferenceParams object.
     */
    override val hiddenOptionPreferences: HiddenOptionPreferences by lazy {
        HiddenOptionPreferences(preferences)
    }
}
