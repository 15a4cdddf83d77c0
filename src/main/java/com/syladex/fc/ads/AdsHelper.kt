/*
 * Decides whether ads may be shown and resolves each ad slot's unit id through the localizer. Ads
 * stay off until billing is initialised and for premium users; otherwise they show once the
 * first-run time plus a day offset has passed and the run count reaches a threshold.
 */
package com.syladex.fc.ads

import com.syladex.fc.billing.BillingService
import com.syladex.fc.updates.managers.AppPropertiesManager
import s2.Localizer
import s2.TimeSource
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * At 0 the date gate opens at the first-run instant itself.
 */
const val DAYS_BEFORE_SHOWING_ADS = 0
const val RUNS_BEFORE_SHOWING_ADS = 0

class AdsHelper(
    billingService: BillingService,
    localizer: Localizer,
    appPropertiesManager: AppPropertiesManager
) {
    private val _billingService: BillingService = billingService
    private val _localizer: Localizer = localizer
    private val _appPropertiesManager: AppPropertiesManager = appPropertiesManager

    fun getAdId(ad: Ad): String {
        return _localizer.getStringByName(ad.unitId)
    }

    fun shouldWeShowAds(): Boolean {
        if (!_billingService.isInited() || _billingService.isPremium()) {
            return false
        }

        val firstRunInMillis = _appPropertiesManager.getFirstRunInMillis()
        val calendar = GregorianCalendar(TimeZone.getTimeZone("UTC"))
        with(calendar) {
            timeInMillis = firstRunInMillis
            // Days are added on a UTC calendar, so an offset of 3 moves the threshold exactly 72
            // hours, with no daylight-saving shift.
            add(Calendar.DAY_OF_MONTH, DAYS_BEFORE_SHOWING_ADS)
        }
        val runs = _appPropertiesManager.getNumberOfRuns()
        val shouldShow = TimeSource.currentTimeMillis() >= calendar.timeInMillis
                && runs >= RUNS_BEFORE_SHOWING_ADS
        return shouldShow
    }

    enum class Ad(internal val unitId: String) {
        EDIT_WORD_NATIVE("adEditWordId"),
        IMPORT_CATEGORIES_REWARDED("adImportCategoriesId"),
        WORDS_LIST_BANNER("adWordsListBannerId")
    }
}
