package com.syladex.fc.ads

import com.syladex.fc.billing.BillingService
import com.syladex.fc.updates.managers.AppPropertiesService

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

import v2.a_2
import v2.e_2

/**
 * Decides whether ads may be shown, and resolves each ad slot to the id string callers use.
 */
class AdsService(
    private val _billingService: BillingService,
    private val _localizer: e_2,
    private val _appPropertiesManager: AppPropertiesService,
) {
    /**
     * unitId is not used as the ad id directly; getAdId passes it to _localizer and returns that
     * result.
     */
    enum class Ad(internal val unitId: String) {
        EDIT_WORD_NATIVE("adEditWordId"),
        IMPORT_CATEGORIES_REWARDED("adImportCategoriesId"),
        WORDS_LIST_BANNER("adWordsListBannerId")
    }

    fun getAdId(ad: Ad): String {
        return _localizer.g(ad.unitId)
    }

    fun shouldWeShowAds(): Boolean {
        // Until billing is initialised, premium status cannot be read, so no ads are shown.
        return if (_billingService.isInited()) {
            val isPremium = _billingService.isPremium()
            return if (isPremium) {
                return false // don't show ads, if user has a premium version
            } else {
                val firstRun = _appPropertiesManager.firstRunInMillis
                val calendar = GregorianCalendar(TimeZone.getTimeZone("UTC"))
                calendar.timeInMillis = firstRun
                // Threshold is firstRun plus DAYS_BEFORE_SHOWING_ADS calendar days in UTC; with
                // the constant at 0, the threshold is firstRun itself.
                calendar.add(Calendar.DATE, DAYS_BEFORE_SHOWING_ADS)
                val numberOfRuns = _appPropertiesManager.numberOfRuns
                val currentTime = a_2.A()
                // Ads need both gates: the day threshold reached and at least
                // RUNS_BEFORE_SHOWING_ADS runs.
                return if (currentTime < calendar.timeInMillis) {
                    // the specific days haven't been elapsed yet
                    false
                } else {
                    if (numberOfRuns < RUNS_BEFORE_SHOWING_ADS) {
                        // the time is right but the app hasn't been run enough times
                        false
                    } else {
                        // when the time is right and the app has been run enough times
                        true
                    }
                }
            }
        } else {
            false
        }
    }
}
