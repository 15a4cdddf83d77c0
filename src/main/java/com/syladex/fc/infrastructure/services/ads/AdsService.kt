package com.syladex.fc.infrastructure.services.ads

import U2.b_2
import app.util2.Logger as c_2
import U2.g_2

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.android.gms.ads.MobileAds
import com.syladex.fc.billing.BillingService
import com.syladex.fc.data_layer.repositories.AppPropertiesRepository
import com.syladex.fc.domain.enums.PersonalizedAdsMode
import com.syladex.fc.domain.repositories.AdsPropertiesRepository
import com.syladex.fc.infrastructure.services.ads.enums.AdType

import `j$`.util.DesugarTimeZone

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val DAYS_BEFORE_SHOWING_ADS = 0
private const val RUNS_BEFORE_SHOWING_ADS = 1

class AdsService(applicationContext: Context
    , billingService: BillingService
    , appPropertiesRepository: AppPropertiesRepository
    , adsPropertiesRepository: AdsPropertiesRepository
    , localizer: g_2
    , log: c_2
    , isDebug: Boolean = false, debugUserArea: Int? = null, debugDeviceHashedId: String? = null
    ) {
    private val _applicationContext = applicationContext.applicationContext
    private val _billingService = billingService
    private val _appPropertiesService : AppPropertiesRepository = appPropertiesRepository
    private val _adsPropertiesRepository = adsPropertiesRepository
    private val _localizer = localizer
    private val _log = log

    private val _debugUserArea: Int?
    private val _isDebug : Boolean
    private val _testUserDeviceId: String?
    private val _isMobileAdsInitializeCalled = AtomicBoolean(false)
    private val _isMobileAdsInitialized = AtomicBoolean(false)
    private val _isPreparedAdsCalled = AtomicBoolean(false)
    private var _prepareAdsUserListener: (() -> Unit)? = null

    private val _adsConsentManager : AdsConsentManager
    private val _configurations: Configurations

    init{
        _debugUserArea = debugUserArea
        _isDebug = isDebug
        _testUserDeviceId = debugDeviceHashedId

        val debugArea = if( isDebug) debugUserArea else null
        val deviceId = if( isDebug ) debugDeviceHashedId else null

        _adsConsentManager = AdsConsentManager(_applicationContext, isDebug, debugArea, deviceId)
        _configurations = Configurations(log)
    }

    private fun addOnlyNPARequest() : Unit {
        if ( _adsPropertiesRepository.isPersonalizedAdsIndex() != PersonalizedAdsMode.ALLOWED) {
            _configurations.addOnlyNPA()
        }
    }

    private fun initialize() {
        if (_isMobileAdsInitialized.get()) {
            return
        }

        if (_isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }

        val conf = _configurations.getConfiguration()
        conf?.let { MobileAds.c(it) }

        CoroutineScope(Dispatchers.IO).launch {
            MobileAds.a(_applicationContext) {
                MobileAds.b(.7f)
                _isMobileAdsInitialized.set(true)

                if (_isPreparedAdsCalled.get()) {
                    _isPreparedAdsCalled.set(false)
                    Handler(Looper.getMainLooper()).post(Runnable {
                        _prepareAdsUserListener?.invoke()
                        _prepareAdsUserListener = null
                    })
                }
            }
        }
    }

    fun getAdId(ad: AdType) : String {
        val adId = _localizer.g(ad.unitId)
        return adId
    }

    fun getConsentManager() : AdsConsentManager {
        return _adsConsentManager
    }

    fun prepareForAdsShowing(listener: () -> Unit) {
        // guarantee Lambda will be used once
        _isPreparedAdsCalled.set(true)
        _prepareAdsUserListener = listener

        if (_adsConsentManager.isPrivacyOptionsRequired) {
            if (_adsConsentManager.canRequestAds && _isMobileAdsInitialized.get()) {
                // MobileAds is already initialized,
                // just call the listener right away
                _isPreparedAdsCalled.set(false)
                _prepareAdsUserListener = null
                listener()
            }
            else if (_adsConsentManager.canRequestAds && !_isMobileAdsInitializeCalled.get()) {
                // init MobileAds if it doesnt initialized yet
                // it is fire and forget
                // it initializes in a background thread first, and calls
                // the listener on the main thread to guarantee the lambda
                // will be used only once
                initialize()
            }
        } else {
            if (_isMobileAdsInitialized.get()) {
                // MobileAds is already initialized,
                // just call the listener right away
                _isPreparedAdsCalled.set(false)
                _prepareAdsUserListener = null
                listener()
            }
            else if (!_isMobileAdsInitializeCalled.get()) {
                // init MobileAds if it doesnt initialized yet
                // it is fire and forget
                addOnlyNPARequest()
                initialize()
            }
        }
    }

    fun shouldWeShowAds(): Boolean {
        if (_billingService.isInited() && !_billingService.isPremium() ) {
            val firstRunDate = _appPropertiesService.getFirstRunInMillis()
            val nbOfDays = DAYS_BEFORE_SHOWING_ADS

            val calendar: Calendar = GregorianCalendar(DesugarTimeZone.getTimeZone("UTC"))
            calendar.setTimeInMillis(firstRunDate)
            calendar.add(Calendar.DATE, nbOfDays)

            val nbOfRuns = _appPropertiesService.getNumberOfRuns()

            if (b_2.a.y() >= calendar.getTimeInMillis() && nbOfRuns > RUNS_BEFORE_SHOWING_ADS) {
                return true
            }
        }

        return false
    }
}
