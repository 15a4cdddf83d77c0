/*
 * Gathers the app's shared services behind one interface, so callers receive ready-made
 * collaborators instead of building them. Every member is a read-only property with no parameters,
 * so the interface demands no call order and keeps no state of its own. One known consumer is
 * AndroidSettingsProvider, which passes billingService into its TTS settings. Implementations
 * decide whether a property returns the same instance each time.
 */
package com.syladex.fc.mvp.providers.services

import U2.Localizer
import app.util2.Logger as Log
import com.syladex.fc.agreements.AgreementManager
import com.syladex.fc.billing.BillingService
import com.syladex.fc.billing.SalesOfferService
import com.syladex.fc.billing.VersionRestrictionsService
import com.syladex.fc.counters.GoogleImageUsingTimersCounter
import com.syladex.fc.counters.TranslationUsingTimesCounter
import com.syladex.fc.domain.interfaces.AuthorizationService
import com.syladex.fc.domain.interfaces.FilePickerService
import com.syladex.fc.domain.interfaces.GoogleSheetImportService
import com.syladex.fc.domain.interfaces.ImportService
import com.syladex.fc.domain.interfaces.InternetLinkProvider
import com.syladex.fc.domain.interfaces.RestoreBackupService
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.domain.interfaces.WritableLocalPathPicker
import com.syladex.fc.editing.auxiliary.GoogleImageProvider
import com.syladex.fc.infrastructure.services.AgeRestrictionService
import com.syladex.fc.infrastructure.services.AndroidActivityManager
import com.syladex.fc.infrastructure.services.LaunchAppIconService
import com.syladex.fc.infrastructure.services.ads.AdsService
import com.syladex.fc.infrastructure.services.device_info.DeviceInfoService
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.main.data_manipulation.notifications.DataManipulationNotificationManager
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.reminders.ReminderService
import com.syladex.fc.remoteconfig.RemoteConfigService
import com.syladex.fc.theme.ThemeChangeNotifier

/**
 * Consumers depend on this type alone, so swapping an implementation changes every service they
 * reach at once.
 */
interface ServicesProvider {
    val googleImageProvider:GoogleImageProvider
    val googleImageTimesCounter: GoogleImageUsingTimersCounter
    val translationTimerCounter: TranslationUsingTimesCounter
    /**
     * Callers reach the RemoteConfigService under the name removeConfigService, so a search for
     * "remoteConfig" will not find its uses.
     */
    val removeConfigService: RemoteConfigService
    val importService: ImportService
    val translationService: TranslatorService
    val internetLinkProvider: InternetLinkProvider
    val restoreBackupService: RestoreBackupService
    val adsService: AdsService
    val androidActivityManager: AndroidActivityManager
    val launchAppIconService: LaunchAppIconService
    val versionRestrictionsService: VersionRestrictionsService
    /**
     * Typed as app.util2.Logger, imported under the alias Log.
     */
    val log: Log
    val localizer: Localizer
    val ageRestrictionService: AgeRestrictionService
    val deviceInfoService: DeviceInfoService
    /**
     * AndroidSettingsProvider reads this to build its TTS settings, so that object depends on it.
     */
    val billingService: BillingService
    val reminderService: ReminderService
    val dataManipulationNotificationManager: DataManipulationNotificationManager
    val hintManager: HintManager
    val agreementManager: AgreementManager
    val salesOfferService: SalesOfferService
    val themeChangeNotifier: ThemeChangeNotifier
    val filePickerService: FilePickerService
    val writableLocalPathPicker: WritableLocalPathPicker
    val systemIntegrationService: SystemIntegrationService
    val authorizationService: AuthorizationService
    val googleSheetImportService: GoogleSheetImportService
}
