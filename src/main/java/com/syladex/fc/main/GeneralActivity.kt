/*
 * Base activity that implements InfrastructureServicesProvider by creating each Android service
 * lazily, each handed its own activity-result launcher, and that gives subclasses shortcuts into
 * the application's GeneralProvider. Every launcher is registered in a property initializer, so
 * registration happens during construction, before the activity is started, as the Activity Result
 * API requires. Each launcher callback forwards its result to the matching service; reading the
 * lazy property there creates the service if nothing used it before. The provider shortcuts are
 * plain getters that go through mainApplication on each read instead of caching a value.
 */
package com.syladex.fc.main

import U2.Localizer
import app.util2.Logger as Log
import android.annotation.SuppressLint
import com.syladex.fc.data.providers.DataProviders
import com.syladex.fc.data_layer.repositories.LanguageRepository
import com.syladex.fc.data_layer.sources.LanguagePreferencesSource
import com.syladex.fc.dialogfragments.views.PurchaseDialogHelper
import com.syladex.fc.infrastructure.interfaces.InfrastructureServicesProvider
import com.syladex.fc.infrastructure.services.local.AndroidFilePickerService
import com.syladex.fc.infrastructure.services.local.AndroidGoogleSheetImportService
import com.syladex.fc.infrastructure.services.local.AndroidImportService
import com.syladex.fc.infrastructure.services.local.AndroidRestoreBackupService
import com.syladex.fc.infrastructure.services.local.AndroidSystemIntegrationService
import com.syladex.fc.infrastructure.services.local.AndroidWritableLocalPathPicker
import com.syladex.fc.infrastructure.services.remote.GoogleAuthorizationService
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.providers.general.GeneralProvider
import com.syladex.fc.presentation.providers.view_models.ViewModelsProvider
import com.syladex.fc.theme.ThemeManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

@SuppressLint("Registered")
open class GeneralActivity : AppCompatActivity(),
    InfrastructureServicesProvider {

    /**
     * The lazy body reads _googleAuthLauncher, which is declared further down. It runs only on
     * first access after construction, so by then the launcher field is set.
     */
    override val googleAuthorizationService: GoogleAuthorizationService by lazy {
        GoogleAuthorizationService(this, _googleAuthLauncher)
    }
    override val filePickerService: AndroidFilePickerService by lazy {
        AndroidFilePickerService(this, _filePickerLauncher)
    }
    override val importService: AndroidImportService by lazy {
        AndroidImportService(this, _importLauncher)
    }
    override val googleSheetImportService: AndroidGoogleSheetImportService by lazy {
        AndroidGoogleSheetImportService(this, _googleSheetImportLauncher)
    }
    override val restoreBackupService: AndroidRestoreBackupService by lazy {
        AndroidRestoreBackupService(this, _restoreBackupLauncher)
    }
    override val writableLocalPathPicker: AndroidWritableLocalPathPicker by lazy {
        // Besides its launcher, this service needs the uriResolver reached through
        // generalProvider. That path uses applicationContext, so it must not be first accessed
        // before the activity is attached to its context.
        AndroidWritableLocalPathPicker(
            this,
            generalProvider.infrastructureProvider.helpers.uriResolver,
            _writableLocalPathLauncher
        )
    }
    override val systemIntegrationService: AndroidSystemIntegrationService by lazy {
        AndroidSystemIntegrationService(
            this,
            _disableBatteryOptimizationLauncher,
            _requestNotificationPermissionLauncher
        )
    }

    /**
     * This is the only launcher that starts an IntentSender rather than an Intent; the auth
     * service receives the resulting ActivityResult.
     */
    private val _googleAuthLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
        googleAuthorizationService.onActivityResult(result)
    }
    private val _filePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        filePickerService.onActivityResult(result)
    }
    private val _importLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        importService.onActivityResult(result)
    }
    private val _googleSheetImportLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        googleSheetImportService.onActivityResult(result)
    }
    private val _restoreBackupLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        restoreBackupService.onActivityResult(result)
    }
    private val _writableLocalPathLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        writableLocalPathPicker.onActivityResult(result)
    }
    /**
     * The battery-optimization launcher and the notification launcher both report to
     * systemIntegrationService, each through its own handler.
     */
    private val _disableBatteryOptimizationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        systemIntegrationService.onDisableBatteryOptimizationActivityResult(result)
    }
    /**
     * RequestPermission delivers a Boolean grant flag rather than an ActivityResult, which is why
     * the service has a separate handler for it.
     */
    private val _requestNotificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        systemIntegrationService.onEnableNotificationsResult(isGranted)
    }

    /**
     * This is resolved on every access through mainApplication, which casts applicationContext and
     * therefore throws if the app's Application is not a MainApplication.
     */
    protected val generalProvider: GeneralProvider
        get() = mainApplication.generalProvider

    protected val dataProviders: DataProviders
        get() = generalProvider.dataProviders

    protected val log: Log
        get() = generalProvider.servicesProvider.log

    @Suppress("unused")
    protected val languageRepository: LanguageRepository
        get() = generalProvider.repositoriesProvider.languageRepository

    @Suppress("unused")
    protected val languagePreferenceSources: LanguagePreferencesSource
        get() = generalProvider.sourcesProvider.languageSource

    protected val purchaseDialogHelper: PurchaseDialogHelper
        get() = generalProvider.helpersProvider.purchaseDialogHelper

    protected val viewModelsProvider: ViewModelsProvider
        get() = generalProvider.presentationProvider.viewModelsProvider

    // Specifics

    val mainApplication get() = applicationContext as MainApplication

    // Localizer
    val localizer: Localizer
        get() = generalProvider.servicesProvider.localizer

    // ThemeManager
    val themeManager: ThemeManager
        get() = generalProvider.managersProvider.themeManager
}
