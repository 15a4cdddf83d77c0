/*
 * Builds the app's platform services on first use and hands out that same instance on every later
 * read. Each service is a `by lazy` property, so constructing the provider creates none of them;
 * the first read builds one from the application context, the helpers, preferences, external
 * providers or logger. The translator and launch-icon services share one background coroutine
 * scope, and each has `create()` run before any caller receives it. Reading the synchronization
 * info service also builds the system environment, since one is passed into the other.
 */
package com.syladex.fc.infrastructure.providers.services

import android.content.Context

import app.util2.Logger

import com.syladex.fc.domain.interfaces.BuildProvider
import com.syladex.fc.domain.interfaces.SystemEnvironment
import com.syladex.fc.domain.interfaces.SystemPolicyService
import com.syladex.fc.domain.interfaces.UILocaleService
import com.syladex.fc.domain.interfaces.WakeLockService
import com.syladex.fc.domain.interfaces.services.ClipboardService
import com.syladex.fc.domain.interfaces.services.FirebaseService
import com.syladex.fc.infrastructure.providers.external.ExternalProviders
import com.syladex.fc.infrastructure.providers.helpers.HelpersProvider
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider
import com.syladex.fc.infrastructure.services.AndroidClipboardService
import com.syladex.fc.infrastructure.services.AndroidFirebaseService
import com.syladex.fc.infrastructure.services.FileService
import com.syladex.fc.infrastructure.services.ImagesService
import com.syladex.fc.infrastructure.services.LaunchAppIconService
import com.syladex.fc.infrastructure.services.google_drive.SynchronizationInfoService
import com.syladex.fc.infrastructure.services.platform.AndroidBuildProvider
import com.syladex.fc.infrastructure.services.platform.AndroidSystemEnvironment
import com.syladex.fc.infrastructure.services.platform.AndroidSystemPolicyService
import com.syladex.fc.infrastructure.services.platform.AndroidUILocaleService
import com.syladex.fc.infrastructure.services.platform.AndroidWakeLockService
import com.syladex.fc.infrastructure.services.reminders.AndroidReminderService
import com.syladex.fc.infrastructure.services.reminders.ReminderService
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.games.player.service.PlayerSettingsService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AndroidServicesProvider(
    context: Context,
    private val _helpersProvider: HelpersProvider,
    private val _preferences: PreferencesProvider,
    private val _externalProviders: ExternalProviders,
    private val _log: Logger
) : ServicesProvider {
    /**
     * Keeping the application context instead of the passed one stops the provider from holding a
     * shorter-lived context, such as an activity, for as long as the provider lives.
     */
    private val _applicationContext = context.applicationContext

    /**
     * The cast runs again on every read and throws `ClassCastException` if the application is not
     * a `MainApplication`. So any service built from `application` can only be read inside that
     * application class.
     */
    private val application: MainApplication get() = _applicationContext as MainApplication

    // Service supervisor job
    private val serviceSupervisorJob by lazy { SupervisorJob() }

    // General coroutine scope for async operations
    private val generalCoroutineScope by lazy {
        // Because the job is a `SupervisorJob`, one failing child coroutine does not cancel the
        // scope or its siblings. Work launched by the translator and the launch-icon service
        // therefore fails independently.
        CoroutineScope(Dispatchers.Default + this.serviceSupervisorJob)
    }

    override val reminderService: ReminderService by lazy {
        AndroidReminderService(this.application)
    }

    override val translationService: TranslatorService by lazy {
        // `create()` runs inside the lazy initializer, so it runs once per provider and finishes
        // before any reader gets the instance. With the default synchronized `lazy`, a second
        // thread reading at the same moment waits rather than seeing an uncreated service.
        TranslatorService(this._applicationContext, this.generalCoroutineScope).apply {
            this.create()
        }
    }

    override val synchronizationInfoService: SynchronizationInfoService by lazy {
        // Declaration order does not matter here: reading this property triggers the lazy
        // `systemEnvironment` initializer below if it has not run yet.
        SynchronizationInfoService(this.systemEnvironment)
    }

    override val launchAppIconService: LaunchAppIconService by lazy {
        LaunchAppIconService(this.application, this._log, this.generalCoroutineScope).apply {
            this.create()
        }
    }

    override val fileService: FileService by lazy { FileService(this._helpersProvider.pathHelper, this._log) }

    override val systemEnvironment: SystemEnvironment by lazy {
        AndroidSystemEnvironment(this.application, this._helpersProvider.languageHelper, this._log)
    }

    override val buildProvider: BuildProvider by lazy {
        AndroidBuildProvider(this.application)
    }

    override val systemPolicyService: SystemPolicyService by lazy {
        AndroidSystemPolicyService(this.application, this._log)
    }

    override val uiLocaleService: UILocaleService by lazy {
        AndroidUILocaleService(this.application)
    }

    override val clipboardService: ClipboardService by lazy {
        AndroidClipboardService(this.application, this._log)
    }

    override val wakeLockService: WakeLockService by lazy {
        AndroidWakeLockService(this.application)
    }

    override val playerSettingsService: PlayerSettingsService by lazy {
        // The preferences object is taken from the preferences provider only at first read of this
        // property, not when the services provider is constructed.
        PlayerSettingsService(this._preferences.preferences)
    }

    override val imagesService: ImagesService by lazy {
        ImagesService(this.application, this._log)
    }

    override val firebaseService: FirebaseService by lazy {
        AndroidFirebaseService(this._externalProviders.firebaseProvider, this._log)
    }
}
