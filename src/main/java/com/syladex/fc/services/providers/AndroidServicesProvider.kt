/*
 * Assembles the app's shared services from the context, infrastructure provider and data
 * providers, and exposes them through ServicesProvider. The non-null services are built lazily,
 * each once on first read, and most of them share the single BillingService instance, so reading
 * any of them first builds billing. The nullable services are not built here: on every read they
 * are fetched from whatever activity the application's tracker reports last, and they are null
 * when that activity does not implement InfrastructureServicesProvider. Debug mode in the
 * preferences switches the ads service to test settings.
 */
package com.syladex.fc.services.providers

import android.content.Context

import com.syladex.fc.data.providers.DataProviders
import com.syladex.fc.domain.interfaces.AuthorizationService
import com.syladex.fc.domain.interfaces.FilePickerService
import com.syladex.fc.domain.interfaces.GoogleSheetImportService
import com.syladex.fc.domain.interfaces.ImportService
import com.syladex.fc.domain.interfaces.RestoreBackupService
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.domain.interfaces.WritableLocalPathPicker
import com.syladex.fc.domain.providers.repositories.RepositoriesProvider
import com.syladex.fc.infrastructure.interfaces.InfrastructureServicesProvider
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.themes.ThemeChangeNotifier
import com.syladex.fc.services.ads.AdsService
import com.syladex.fc.services.age_restriction.AgeRestrictionService
import com.syladex.fc.services.age_restriction.AndroidAgeRestrictionService
import com.syladex.fc.services.billing.AndroidBillingService
import com.syladex.fc.services.billing.AndroidSalesOfferService
import com.syladex.fc.services.billing.BillingService
import com.syladex.fc.services.billing.SalesOfferService
import com.syladex.fc.services.billing.VersionRestrictionsService
import com.syladex.fc.services.counters.GoogleImageUsingTimersCounter
import com.syladex.fc.services.counters.TranslationUsingTimesCounter
import com.syladex.fc.services.device_info.AndroidDeviceInfoService
import com.syladex.fc.services.device_info.DeviceInfoService

import java.security.MessageDigest

/**
 * The context is used only through its applicationContext, which must be a MainApplication; the
 * other two providers supply the collaborators handed to each service.
 */
class AndroidServicesProvider(
    private val context: Context,
    private val infrastructureProvider: InfrastructureProvider,
    private val dataProviders: DataProviders
) : ServicesProvider {
    /**
     * Shortcuts read once at construction for the lazy builders below; the billing builder still
     * reaches preferences through infrastructureProvider directly.
     */
    private val preferencesProvider: PreferencesProvider = infrastructureProvider.preferences
    private val repositoriesProvider: RepositoriesProvider = dataProviders.repositories
    /**
     * Built once on first access by lazy, with its default synchronized mode, then reused as the
     * billing dependency of the sales offer, counters, device info, ads and version restrictions
     * services.
     */
    override val billingService: BillingService by lazy {
        AndroidBillingService(
            application.billingManager,
            infrastructureProvider.preferences.preferences,
            repositoriesProvider.premiumInformationRepository,
            infrastructureProvider.cores.log,
            infrastructureProvider.services.buildProvider,
        )
    }
    /**
     * Only wraps billingService, so reading this also forces billing to be created.
     */
    override val salesOfferService: SalesOfferService by lazy {
        AndroidSalesOfferService(
            _billing = billingService
        )
    }
    /**
     * Persists its counts in the shared preferences and receives billingService alongside them.
     */
    override val googleImageTimesCounter: GoogleImageUsingTimersCounter by lazy {
        GoogleImageUsingTimersCounter(
            preferencesProvider.preferences,
            billingService,
        )
    }
    /**
     * Takes the same pair of dependencies as the image counter: shared preferences plus
     * billingService.
     */
    override val translationTimerCounter: TranslationUsingTimesCounter by lazy {
        TranslationUsingTimesCounter(preferencesProvider.preferences, billingService)
    }
    /**
     * Not built here: it is the theme manager reached through the application's own provider, not
     * through the infrastructureProvider passed to this class.
     */
    override val themeChangeNotifier: ThemeChangeNotifier by lazy {
        application.provider.infrastructure.managers.themeManager
    }
    /**
     * Collects the database, language, speech, locale, environment, consent and localizer sources
     * into one service, together with billingService.
     */
    override val deviceInfoService: DeviceInfoService by lazy {
        AndroidDeviceInfoService(
            application,
            dataProviders.sources.dataBaseSource.dataBase,
            repositoriesProvider.databaseRepository,
            billingService,
            dataProviders.models.languageModel,
            preferencesProvider.ttsPreferences,
            infrastructureProvider.services.uiLocaleService,
            repositoriesProvider.appPropertiesRepository,
            infrastructureProvider.services.systemEnvironment,
            repositoriesProvider.analyticsConsentRepository,
            infrastructureProvider.cores.localizer
        )
    }
    /**
     * Uses the application, the ads properties repository and the log, so it does not force
     * billing to be created.
     */
    override val ageRestrictionService: AgeRestrictionService by lazy {
        AndroidAgeRestrictionService(
            application,
            repositoriesProvider.adsPropertiesRepository,
            infrastructureProvider.cores.log
        )
    }
    override val adsService: AdsService by lazy {
        // The debug flag is read once, when adsService is first built; changing it later does not
        // affect the instance already created.
        val isTestAdsEnabled = preferencesProvider.preferences.debugMode
        // In debug mode the ads service receives 1 as debugUserArea; otherwise it receives null.
        val testAge = if (isTestAdsEnabled) 1 else null
        // The device hash is computed only in debug mode, so release builds never hash the device
        // ID.
        val testDeviceId = if (isTestAdsEnabled) {
            calculateAdsTestDeviceHashedId()
        } else {
            null
        }
        AdsService(
            applicationContext = application,
            billingService = billingService,
            appPropertiesRepository = repositoriesProvider.appPropertiesRepository,
            adsPropertiesRepository = repositoriesProvider.adsPropertiesRepository,
            remoteLinksConfig = infrastructureProvider.configurations.remoteConfig.remoteLinksConfig,
            cores = infrastructureProvider.cores,
            isDebug = isTestAdsEnabled,
            debugUserArea = testAge,
            debugDeviceHashedId = testDeviceId
        )
    }

    /**
     * Combines the database repository, billingService and preferences into one service.
     */
    override val versionRestrictionsService: VersionRestrictionsService by lazy {
        VersionRestrictionsService(
            databaseRepository = repositoriesProvider.databaseRepository,
            billingService = billingService,
            preferences = preferencesProvider.preferences
        )
    }

    /**
     * Re-evaluated on every read; the cast throws ClassCastException if the application context is
     * not a MainApplication.
     */
    private val application: MainApplication
        get() = context.applicationContext as MainApplication

    /**
     * Returns the current Activity if it implements [InfrastructureServicesProvider], otherwise null.
     */
    private val infrastructureServicesProviderActivity: InfrastructureServicesProvider?
        get() = (application.activitiesTracker.getLastActivity() as? InfrastructureServicesProvider?)

    /**
     * Each of these getters asks the activity tracker again on every read, so a value obtained
     * earlier may belong to an activity that is no longer the last one, and null is returned
     * whenever no suitable activity exists.
     */
    override val authorizationService: AuthorizationService?
        get() = infrastructureServicesProviderActivity?.googleAuthorizationService

    override val filePickerService: FilePickerService?
        get() = infrastructureServicesProviderActivity?.filePickerService

    override val googleSheetImportService: GoogleSheetImportService?
        get() = infrastructureServicesProviderActivity?.googleSheetImportService

    override val importService: ImportService?
        get() = infrastructureServicesProviderActivity?.importService

    override val restoreBackupService: RestoreBackupService?
        get() = infrastructureServicesProviderActivity?.restoreBackupService

    override val systemIntegrationService: SystemIntegrationService?
        get() = infrastructureServicesProviderActivity?.systemIntegrationService

    override val writableLocalPathPicker: WritableLocalPathPicker?
        get() = infrastructureServicesProviderActivity?.writableLocalPathPicker

    /**
     * Hashes the device unique ID with MD5 over its UTF-8 bytes and renders the 16-byte digest as
     * 32 uppercase hex characters, two per byte; a byte of 10 becomes "0A", and a negative byte
     * such as -1 becomes "FF".
     */
    private fun calculateAdsTestDeviceHashedId(): String {
        val deviceId = infrastructureProvider.services.systemEnvironment.deviceUniqueID
        val digest = MessageDigest.getInstance("MD5")
        digest.update(deviceId.toByteArray())
        val messageDigest = digest.digest()
        return messageDigest.joinToString("") {
            String.format("%02X", it)
        }
    }
}
