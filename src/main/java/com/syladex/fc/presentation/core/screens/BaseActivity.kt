/*
 * Provides a base activity that registers its activity-result launchers while the object is built,
 * creates the platform-facing services around those launchers on first use, and forwards every
 * SubscriptionsHolder call to one holder bound to lifecycleScope. Each launcher's callback passes
 * its result to the matching service, so a service that starts an intent or permission request
 * receives the outcome through its own result method. The holder is created in onCreate and
 * destroyed in onDestroy, each time after the superclass call. The remaining getters resolve
 * app-wide objects through MainApplication's dependencies on every access.
 */
package com.syladex.fc.presentation.core.screens

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult
import androidx.lifecycle.lifecycleScope
import app.util2.Localizer
import app.util2.Logger
import com.syladex.fc.app.base.SubscriptionsHolder
import com.syladex.fc.app.base.SubscriptionsHolderImpl
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.app.providers.AppDependencies
import com.syladex.fc.app.states.ViewState
import com.syladex.fc.data.providers.DataProviders
import com.syladex.fc.data.repositories.LanguageRepository
import com.syladex.fc.data.sources.LanguagePreferencesSource
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper
import com.syladex.fc.infrastructure.helpers.text.TextHelper
import com.syladex.fc.infrastructure.interfaces.InfrastructureServicesProvider
import com.syladex.fc.infrastructure.managers.PurchaseDialogManager
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.infrastructure.managers.themes.ThemeManager
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.services.local.AndroidFilePickerService
import com.syladex.fc.infrastructure.services.local.AndroidGoogleSheetImportService
import com.syladex.fc.infrastructure.services.local.AndroidImportService
import com.syladex.fc.infrastructure.services.local.AndroidRestoreBackupService
import com.syladex.fc.infrastructure.services.local.AndroidSystemIntegrationService
import com.syladex.fc.infrastructure.services.local.AndroidWritableLocalPathPicker
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.providers.view_models.ViewModelsProvider
import com.syladex.fc.services.auth.GoogleAuthorizationService
import com.syladex.fc.services.billing.BillingService
import kotlinx.coroutines.CoroutineScope

/**
 * Open so that concrete screens extend it and inherit the service provider and subscription
 * support without extra wiring.
 */
open class BaseActivity : AppCompatEdgeToEdgeActivity(), InfrastructureServicesProvider, SubscriptionsHolder {
    /**
     * The holder is built on first use, and its scope is the activity's lifecycleScope.
     */
    private val subscriptionsHolder : SubscriptionsHolder by lazy {
        SubscriptionsHolderImpl(lifecycleScope)
    }

    /**
     * Launchers are registered in field initializers because the Activity Result API requires
     * registration before the activity reaches STARTED, and registering later throws. Each
     * callback reads a lazy service, so that service is created at that moment if nothing has used
     * it yet.
     */
    private val _googleAuthLauncher = registerForActivityResult(StartIntentSenderForResult()) { result ->
        googleAuthorizationService.onActivityResult(result)
    }
    private val _filePickerLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        filePickerService.onActivityResult(result)
    }
    private val _importLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        importService.onActivityResult(result)
    }
    private val _googleSheetImportLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        googleSheetImportService.onActivityResult(result)
    }
    private val _restoreBackupLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        restoreBackupService.onActivityResult(result)
    }
    private val _writableLocalPathLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        writableLocalPathPicker.onActivityResult(result)
    }
    private val _disableBatteryOptimizationLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        systemIntegrationService.onDisableBatteryOptimizationActivityResult(result)
    }
    /**
     * Uses RequestPermission, so the callback gets only a granted flag, not an ActivityResult.
     */
    private val _requestNotificationPermissionLauncher = registerForActivityResult(RequestPermission()) { isGranted ->
        systemIntegrationService.onEnableNotificationsResult(isGranted)
    }

    /**
     * The services are lazy because most of them read dependencies, which goes through
     * applicationContext. That context is not attached while field initializers run. Each service
     * receives the launcher registered above for its own results.
     */
    override val googleAuthorizationService: GoogleAuthorizationService by lazy {
        GoogleAuthorizationService(this, _googleAuthLauncher)
    }
    override val filePickerService: AndroidFilePickerService by lazy {
        AndroidFilePickerService(this, dependencies.infrastructure.helpers.transferHelper, _filePickerLauncher)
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
        AndroidWritableLocalPathPicker(
            this,
            dependencies.infrastructure.helpers.transferHelper,
            dependencies.infrastructure.helpers.uriResolver,
            _writableLocalPathLauncher
        )
    }
    /**
     * Receives two launchers, one for the battery-optimization screen and one for the notification
     * permission, and reads localizer while it is being created.
     */
    override val systemIntegrationService: AndroidSystemIntegrationService by lazy {
        AndroidSystemIntegrationService(
            _activity = this,
            _deviceInfoService = dependencies.services.deviceInfoService,
            _localizer = localizer,
            _disableBatteryOptimizationLauncher = _disableBatteryOptimizationLauncher,
            _enableNotificationsLauncher = _requestNotificationPermissionLauncher
        )
    }

    //region SubscriptionsHolder
    override val scope: CoroutineScope
        get() = subscriptionsHolder.scope

    override val isCreated: Boolean
        get() = subscriptionsHolder.isCreated

    /**
     * The holder lifecycle calls are forwarded unchanged. This class calls createHolder and
     * destroyHolder itself from onCreate and onDestroy, and it never calls clearHolder.
     */
    override fun createHolder() {
        subscriptionsHolder.createHolder()
    }

    override fun clearHolder() {
        subscriptionsHolder.clearHolder()
    }

    override fun destroyHolder() {
        subscriptionsHolder.destroyHolder()
    }

    /**
     * There is one subscribe overload for each observable kind, and all of them go to the same
     * holder.
     */
    override fun <T> subscribe(property: SignalProperty<T>, onSignal: (T) -> Unit) {
        subscriptionsHolder.subscribe(property, onSignal)
    }

    override fun subscribe(property: SimpleSignalProperty, onSignal: () -> Unit) {
        subscriptionsHolder.subscribe(property, onSignal)
    }

    override fun <T> subscribe(property: LiveProperty<T>, onChange: (T) -> Unit) {
        subscriptionsHolder.subscribe(property, onChange)
    }

    override fun <T> subscribe(property: ReplayedLiveProperty<T>, onChange: (T) -> Unit) {
        subscriptionsHolder.subscribe(property, onChange)
    }

    override fun <T> subscribe(viewState: ViewState<T>, onUpdate: (T) -> Unit) {
        subscriptionsHolder.subscribe(viewState, onUpdate)
    }
    //endregion

    //region Lifecycle
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs after super.onCreate, so the holder is created by the time a subclass's onCreate
        // continues past its super call.
        createHolder()
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Tears the holder down only after the superclass has finished its own destruction.
        destroyHolder()
    }
    //endregion

    //region Shortcuts
    open val mainApplication: MainApplication
        get() = (applicationContext as MainApplication)

    /**
     * These shortcuts are getters, not stored values. Each access reads applicationContext, casts
     * it to MainApplication, and walks the dependency graph again. The cast throws
     * ClassCastException if the application is some other class, and none of these getters work
     * before the context is attached.
     */
    open val log: Logger
        get() = dependencies.infrastructure.cores.log

    open val localizer: Localizer
        get() = dependencies.infrastructure.cores.localizer

    open val preferences: PreferenceParams
        get() = dependencies.infrastructure.preferences.preferences

    /**
     * Every shortcut below, and the services above, resolve through this getter, so a subclass
     * that overrides it redirects all of them.
     */
    open val dependencies: AppDependencies
        get() = mainApplication.dependencies

    open val dataProviders: DataProviders
        get() = dependencies.data

    /**
     * Reads dependencies.data directly instead of dataProviders, so overriding dataProviders does
     * not change this getter or languagePreferenceSources.
     */
    open val languageRepository: LanguageRepository
        get() = dependencies.data.repositories.languageRepository

    open val languagePreferenceSources: LanguagePreferencesSource
        get() = dependencies.data.sources.languageSource

    open val languageHelper: LanguageHelper
        get() = dependencies.infrastructure.helpers.languageHelper

    open val textHelper: TextHelper
        get() = dependencies.infrastructure.helpers.textHelper

    open val billingService: BillingService
        get() = dependencies.services.billingService

    open val hintManager: HintManager
        get() = dependencies.infrastructure.managers.hintManager

    open val themeManager: ThemeManager
        get() = dependencies.infrastructure.managers.themeManager

    open val purchaseDialogManager: PurchaseDialogManager
        get() = dependencies.infrastructure.managers.purchaseDialogManager

    open val viewModelsProvider: ViewModelsProvider
        get() = dependencies.presentation.viewModelsProvider
    //endregion
}
