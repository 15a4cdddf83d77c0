/*
 * Supplies the app's services to the presenter layer by holding the providers it was built with
 * and handing out two kinds of service. Most services are built lazily, once per provider
 * instance, from repositories, preferences and the MainApplication reached through the context.
 * Activity-bound services are looked up again on every read from the most recently tracked
 * activity, so they can be null. billingService is shared by several lazily built services, and
 * one coroutine scope is shared by the services that need one.
 */
package com.syladex.fc.mvp.providers.services

import app.util2.Logger as c_2
import U2.g_2

import W4.K_2
import W4.L_2
import W4.N0_2
import W4.Z_2
import W4.y_2

import android.content.Context

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.syladex.fc.agreements.AgreementManager
import com.syladex.fc.billing.AndroidBillingService
import com.syladex.fc.billing.AndroidSalesOfferService
import com.syladex.fc.billing.BillingService
import com.syladex.fc.billing.SalesOfferService
import com.syladex.fc.billing.VersionRestrictionsService
import com.syladex.fc.counters.GoogleImageUsingTimersCounter
import com.syladex.fc.counters.TranslationUsingTimesCounter
import com.syladex.fc.data.providers.DataProviders
import com.syladex.fc.domain.interfaces.AuthorizationService
import com.syladex.fc.domain.interfaces.FilePickerService
import com.syladex.fc.domain.interfaces.GoogleSheetImportService
import com.syladex.fc.domain.interfaces.ImportService
import com.syladex.fc.domain.interfaces.InternetLinkProvider
import com.syladex.fc.domain.interfaces.RestoreBackupService
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.domain.interfaces.WritableLocalPathPicker
import com.syladex.fc.editing.auxiliary.GoogleImageProvider
import com.syladex.fc.infrastructure.interfaces.InfrastructureServicesProvider
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.infrastructure.services.AgeRestrictionService
import com.syladex.fc.infrastructure.services.AndroidActivityManager
import com.syladex.fc.infrastructure.services.AndroidAgeRestrictionService
import com.syladex.fc.infrastructure.services.LaunchAppIconService
import com.syladex.fc.infrastructure.services.ads.AdsService
import com.syladex.fc.infrastructure.services.device_info.AndroidDeviceInfoService
import com.syladex.fc.infrastructure.services.device_info.DeviceInfoService
import com.syladex.fc.infrastructure.services.local.AndroidInternetLinkProvider
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.main.data_manipulation.notifications.DataManipulationNotificationManager
import com.syladex.fc.mvp.providers.preferences.PreferencesProvider
import com.syladex.fc.mvp.providers.repositories.RepositoriesProvider
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.reminders.AndroidReminderService
import com.syladex.fc.reminders.ReminderService
import com.syladex.fc.remoteconfig.RemoteConfigService
import com.syladex.fc.theme.ThemeChangeNotifier

/**
 * Every constructor argument is kept unchanged; no service is created here, so construction does
 * no work beyond storing references.
 */
class AndroidServicesProvider(
    context: Context,
    removeFirebaseConfig: FirebaseRemoteConfig,
    repositoriesProvider: RepositoriesProvider,
    infrastructureProvider: InfrastructureProvider,
    dataProviders: DataProviders,
    preferencesProvider: PreferencesProvider
) : ServicesProvider {

    /**
     * Declared var but assigned only in init; every read goes through its applicationContext.
     */
    private var _context: Context
    private val _removeFirebaseConfig: FirebaseRemoteConfig
    private val _preferencesProvider: PreferencesProvider
    private val _dataProviders: DataProviders
    private val _repositoriesProvider: RepositoriesProvider
    private val _infrastructureProvider: InfrastructureProvider

    init {
        _context = context
        _removeFirebaseConfig = removeFirebaseConfig

        _preferencesProvider = preferencesProvider

        _dataProviders = dataProviders

        _repositoriesProvider = repositoriesProvider

        _infrastructureProvider = infrastructureProvider
    }

    /**
     * The cast throws ClassCastException if the application context is not a MainApplication;
     * because it is lazy, this surfaces on the first service that needs _application.
     */
    private val _application: MainApplication by lazy {
        context.applicationContext as MainApplication
    }

    private val serviceSupervisorJob: y_2 by lazy {
        N0_2.b()
    }

    /**
     * Built on first use from Z_2.a() plus serviceSupervisorJob, so forcing it also forces that
     * job; the same scope instance goes to googleImageProvider, translationService,
     * launchAppIconService and androidActivityManager.
     */
    private val generalCoroutineScope: K_2 by lazy {
        L_2.a(Z_2.a() + serviceSupervisorJob)
    }

    /**
     * Re-resolved on each read through infrastructureServicesProviderActivity, so it returns null
     * when no tracked activity implements InfrastructureServicesProvider.
     */
    override val authorizationService: AuthorizationService?
        get() = infrastructureServicesProviderActivity?.googleAuthorizationService

    /**
     * Not cached: each read asks activitiesTracker for its last activity, so a value read earlier
     * may belong to an activity that is no longer the last one.
     */
    private val infrastructureServicesProviderActivity: InfrastructureServicesProvider?
        get() {
            val activity = (_context.applicationContext as MainApplication).activitiesTracker.lastActivity
            val currentActivity =
                if (activity != null && activity is InfrastructureServicesProvider) activity else null
            return currentActivity
        }

    override val restoreBackupService: RestoreBackupService?
        get() = infrastructureServicesProviderActivity?.restoreBackupService

    // Lazy initialization - services are created on first access
    override val billingService: BillingService by lazy {
        // billingService is a dependency of salesOfferService, both usage counters,
        // deviceInfoService, adsService and versionRestrictionsService; forcing any of them builds
        // this first, which in turn reads log.
        AndroidBillingService(
            _application.billingManager,
            _repositoriesProvider.premiumInformationRepository,
            log,
            _preferencesProvider.preferences
        )
    }

    override val salesOfferService: SalesOfferService by lazy {
        AndroidSalesOfferService(billingService)
    }

    /**
     * Not cached; each read fetches the logger from the application again.
     */
    override val log: c_2
        get() {
            return (_context.applicationContext as MainApplication).log
        }

    override val localizer: g_2
        get() {
            return (_context.applicationContext as MainApplication).localizer
        }

    /**
     * initialize runs only inside this lazy block, so it happens once per provider instance on the
     * first read of hintManager.
     */
    override val hintManager: HintManager by lazy {
        val manager = HintManager.getInstance()
        manager.initialize(_application)
        manager
    }

    /**
     * As with hintManager, initialize runs once per provider instance, on the first read.
     */
    override val agreementManager: AgreementManager by lazy {
        val manager = AgreementManager.getInstance()
        manager.initialize(_application)
        manager
    }

    override val reminderService: ReminderService by lazy {
        AndroidReminderService(_application)
    }

    /**
     * This and the next three getters follow the same rule as authorizationService: null unless
     * the last tracked activity implements InfrastructureServicesProvider.
     */
    override val filePickerService: FilePickerService?
        get() = infrastructureServicesProviderActivity?.filePickerService

    override val writableLocalPathPicker: WritableLocalPathPicker?
        get() = infrastructureServicesProviderActivity?.writableLocalPathPicker

    override val importService: ImportService?
        get() = infrastructureServicesProviderActivity?.importService

    override val googleSheetImportService: GoogleSheetImportService?
        get() = infrastructureServicesProviderActivity?.googleSheetImportService

    override val systemIntegrationService: SystemIntegrationService?
        get() = infrastructureServicesProviderActivity?.systemIntegrationService

    override val googleImageProvider: GoogleImageProvider by lazy {
        GoogleImageProvider(context, generalCoroutineScope, log)
    }

    override val googleImageTimesCounter: GoogleImageUsingTimersCounter by lazy {
        GoogleImageUsingTimersCounter(_preferencesProvider.preferences, billingService)
    }

    override val translationTimerCounter: TranslationUsingTimesCounter by lazy {
        TranslationUsingTimesCounter(_preferencesProvider.preferences, billingService)
    }

    override val themeChangeNotifier: ThemeChangeNotifier by lazy {
        // Returns the themeManager held by the application's general provider rather than building
        // a new notifier, so all readers share that manager.
        _application.generalProvider.managersProvider.themeManager
    }

    override val translationService: TranslatorService by lazy {
        // create() runs before the service is returned, so readers never see an uncreated service;
        // if create() throws, lazy caches nothing and the next read tries again.
        val service = TranslatorService(context, generalCoroutineScope)
        service.create()
        service
    }

    override val dataManipulationNotificationManager: DataManipulationNotificationManager by lazy {
        DataManipulationNotificationManager(_application.applicationContext)
    }

    /**
     * Wraps the FirebaseRemoteConfig passed to the constructor; no fetch happens here.
     */
    override val removeConfigService: RemoteConfigService by lazy {
        RemoteConfigService(_removeFirebaseConfig)
    }

    override val launchAppIconService: LaunchAppIconService by lazy {
        // Same pattern as translationService: constructed, created, then cached.
        val service = LaunchAppIconService(_application, log, generalCoroutineScope)
        service.create()
        service
    }

    override val androidActivityManager: AndroidActivityManager by lazy {
        val service = AndroidActivityManager(log, generalCoroutineScope)
        service.create()
        service
    }

    /**
     * The !! throws NullPointerException if entireDataBase is still null on first read; the
     * failure is not cached, so a later read retries once the database is set. uiLocaleService
     * comes from the constructor parameter, which is the same object stored in
     * _infrastructureProvider.
     */
    override val deviceInfoService: DeviceInfoService by lazy {
        AndroidDeviceInfoService(
            _dataProviders.sources.dataBaseList.entireDataBase!!,
            _repositoriesProvider.databaseRepository,
            billingService,
            _preferencesProvider.preferences,
            _preferencesProvider.ttsPreferences,
            infrastructureProvider.services.uiLocaleService,
            _repositoriesProvider.appPropertiesRepository,
            _infrastructureProvider.services.systemEnvironment,
            _application.localizer,
        )
    }

    override val ageRestrictionService: AgeRestrictionService by lazy {
        AndroidAgeRestrictionService(_application, _repositoriesProvider.adsPropertiesRepository, log)
    }

    override val adsService: AdsService by lazy {
        // debugMode is read only once, when adsService is first built; changing the preference
        // later does not alter the cached AdsService. With debugMode true the last two arguments
        // are 4 and a fixed string; with false both are null.
        val debugMode = _preferencesProvider.preferences.debugMode
        AdsService(
            _application,
            billingService,
            _repositoriesProvider.appPropertiesRepository,
            _repositoriesProvider.adsPropertiesRepository,
            localizer,
            log,
            debugMode,
            if (debugMode) 4 else null,
            if (debugMode) "TEST_DEVICE_ID_PLACEHOLDER" else null
        )
    }

    /**
     * Shares databaseRepository with deviceInfoService and billingService with the other
     * billing-dependent services.
     */
    override val versionRestrictionsService: VersionRestrictionsService by lazy {
        VersionRestrictionsService(
            _repositoriesProvider.databaseRepository,
            billingService,
            _preferencesProvider.preferences
        )
    }

    override val internetLinkProvider: InternetLinkProvider by lazy {
        // Uses the localizer getter, so it receives the application's localizer as it stands at
        // first read.
        AndroidInternetLinkProvider(localizer)
    }
}
