/*
 * Declares the set of services the app reads from one provider. Non-null members are always
 * available; nullable members can be absent, which in AndroidServicesProvider happens when the
 * last tracked activity does not offer them.
 */
package com.syladex.fc.services.providers

import com.syladex.fc.domain.interfaces.AuthorizationService
import com.syladex.fc.domain.interfaces.FilePickerService
import com.syladex.fc.domain.interfaces.GoogleSheetImportService
import com.syladex.fc.domain.interfaces.ImportService
import com.syladex.fc.domain.interfaces.RestoreBackupService
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.domain.interfaces.WritableLocalPathPicker
import com.syladex.fc.presentation.themes.ThemeChangeNotifier
import com.syladex.fc.services.ads.AdsService
import com.syladex.fc.services.age_restriction.AgeRestrictionService
import com.syladex.fc.services.billing.BillingService
import com.syladex.fc.services.billing.SalesOfferService
import com.syladex.fc.services.billing.VersionRestrictionsService
import com.syladex.fc.services.counters.GoogleImageUsingTimersCounter
import com.syladex.fc.services.counters.TranslationUsingTimesCounter
import com.syladex.fc.services.device_info.DeviceInfoService

interface ServicesProvider {
    /**
     * AndroidServicesProvider shares this one instance with the sales offer, counters, device
     * info, ads and version restrictions services.
     */
    val billingService: BillingService
    val salesOfferService: SalesOfferService
    val googleImageTimesCounter: GoogleImageUsingTimersCounter
    val translationTimerCounter: TranslationUsingTimesCounter
    val themeChangeNotifier: ThemeChangeNotifier
    val deviceInfoService: DeviceInfoService
    val ageRestrictionService: AgeRestrictionService
    val adsService: AdsService
    val versionRestrictionsService: VersionRestrictionsService
    /**
     * Callers must handle null for this and every member below it, and should read them again when
     * needed instead of keeping the result.
     */
    val authorizationService: AuthorizationService?
    val filePickerService: FilePickerService?
    val googleSheetImportService: GoogleSheetImportService?
    val importService: ImportService?
    val restoreBackupService: RestoreBackupService?
    val systemIntegrationService: SystemIntegrationService?
    val writableLocalPathPicker: WritableLocalPathPicker?
}
