/*
 * Decides whether a non-premium user should see ads and makes sure the Mobile Ads SDK is
 * configured and initialized before a caller's ad code runs. prepareForAdsShowing stores a
 * listener and then either runs it at once, when the SDK is already initialized, or calls
 * initialize(). initialize() applies any RequestConfiguration built by Configurations and starts
 * MobileAds.initialize on an IO coroutine. The SDK completion callback sets the initialized flag
 * and posts the stored listener to the main thread. The three AtomicBoolean flags and the listener
 * field are the state shared between these paths.
 */
package com.syladex.fc.services.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.android.gms.ads.MobileAds

import com.syladex.fc.data.repositories.AppPropertiesRepository
import com.syladex.fc.domain.config.remote.AdsIdType
import com.syladex.fc.domain.config.remote.RemoteLinksConfig
import com.syladex.fc.domain.enums.PersonalizedAdsMode
import com.syladex.fc.domain.repositories.AdsPropertiesRepository
import com.syladex.fc.infrastructure.providers.core.CoreProviders
import com.syladex.fc.services.billing.BillingService

import app.util2.currentTimeMillis

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * With 0 days, the date check passes as soon as the current time reaches the first-run time. With
 * 1 run, ads need at least 2 recorded runs.
 */
private const val DAYS_BEFORE_SHOWING_ADS = 0
private const val RUNS_BEFORE_SHOWING_ADS = 1

class AdsService(
    applicationContext: Context,
    billingService: BillingService,
    appPropertiesRepository: AppPropertiesRepository,
    adsPropertiesRepository: AdsPropertiesRepository,
    remoteLinksConfig: RemoteLinksConfig,
    cores: CoreProviders,
    isDebug: Boolean = false,
    debugUserArea: Int? = null,
    debugDeviceHashedId: String? = null,
) {
    val _applicationContext: Context = applicationContext.applicationContext
    private val _billingService = billingService
    private val _appPropertiesService = appPropertiesRepository
    private val _adsPropertiesRepository = adsPropertiesRepository
    private val _remoteLinksConfig = remoteLinksConfig
    private val _cores = cores
    private val _debugUserArea = debugUserArea
    private val _isDebug = isDebug
    private val _testUserDeviceId = debugDeviceHashedId
    /**
     * Set by the first initialize() call that gets past the initialized check and never reset, so
     * MobileAds.initialize is started at most once per instance.
     */
    private val _isMobileAdsInitializeCalled = AtomicBoolean(false)

    val _isMobileAdsInitialized = AtomicBoolean(false)
    /**
     * Marks a listener waiting for SDK completion. It is cleared whenever that listener is
     * invoked, either directly or from the callback.
     */
    val _isPreparedAdsCalled = AtomicBoolean(false)

    private val _adsConsentManager : AdsConsentManager
    private val _configurations : Configurations

    /**
     * Only the latest listener is kept. A second prepare call before initialization finishes
     * replaces the first, and the first is never invoked.
     */
    private var _prepareAdsUserListener: (() -> Unit)? = null

    init {
        // Debug area and device id are passed on only in debug mode
        _adsConsentManager = AdsConsentManager(
            _applicationContext,
            _isDebug,
            if (!_isDebug) null else _debugUserArea,
            if (!_isDebug) null else _testUserDeviceId
        )

        _configurations = Configurations(_cores.log)
    }

    private fun addOnlyNPARequest(){
        // Any mode other than ALLOWED restricts requests to non-personalized ads.
        if (_adsPropertiesRepository.isPersonalizedAdsIndex() != PersonalizedAdsMode.ALLOWED) {
            _configurations.addOnlyNPA()
        }
    }

    private fun initialize() {
        if (_isMobileAdsInitialized.get()) {
            return
        }

        // getAndSet lets only the first of several concurrent callers continue.
        if (_isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }
        // Statement 2: RequestConfiguration Applying
        val requestConfig = _configurations.getConfiguration()
        // Null when addOnlyNPA never ran, so the SDK keeps its default request configuration.
        if (requestConfig != null) MobileAds.setRequestConfiguration(requestConfig)

        // Statement 3: Start MobileAds initialize
        CoroutineScope(Dispatchers.IO).launch {
            MobileAds.initialize(_applicationContext) {
                MobileAds.setAppVolume(0.7f)

                _isMobileAdsInitialized.set(true)

                // Posting to the main looper means a listener deferred until initialization always
                // runs on the main thread.
                if(_isPreparedAdsCalled.get()) {
                    _isPreparedAdsCalled.set(false)
                    Handler(Looper.getMainLooper()).post {
                        _prepareAdsUserListener?.invoke()
                        _prepareAdsUserListener = null
                    }
                }
            }
        }
    }

    @Suppress("UNUSED")
    fun getAdId(adsId: AdsIdType): String {
        return _remoteLinksConfig.getAdsId(adsId)
    }

    fun getConsentManager(): AdsConsentManager {
        return _adsConsentManager
    }

    fun prepareForAdsShowing(listener: () -> Unit) {
        _isPreparedAdsCalled.set(true)
        _prepareAdsUserListener = listener

        // When privacy options are required, consent alone decides. If canRequestAds is false,
        // nothing starts, and the listener stays stored without being invoked.
        if( _adsConsentManager.isPrivacyOptionsRequired ){
            if(_adsConsentManager.canRequestAds && _isMobileAdsInitialized.get()){
                _isPreparedAdsCalled.set(false)
                _prepareAdsUserListener = null
                listener.invoke()

            } else if(_adsConsentManager.canRequestAds && !_isMobileAdsInitializeCalled.get()){
                // Statement 2+3: configure + init
                initialize()
            }

            return
        }

        // Here the listener runs synchronously on the caller's thread.
        if(_isMobileAdsInitialized.get()) {
            _isPreparedAdsCalled.set(false)
            _prepareAdsUserListener = null
            listener.invoke()

        } else if(!_isMobileAdsInitializeCalled.get()){
            // Statement 1+2+3: npa + configure + init
            addOnlyNPARequest()
            initialize()
        }
    }

    fun shouldWeShowAds(): Boolean {
        return if (!_billingService.isInited()) {
            false
        } else if (!_billingService.isPremium()) {
            // first run
            val firstRunInMillis = _appPropertiesService.getFirstRunInMillis()
            val firstDate = GregorianCalendar(TimeZone.getTimeZone("UTC"))
            firstDate.setTimeInMillis(firstRunInMillis)
            firstDate.add(Calendar.DATE, DAYS_BEFORE_SHOWING_ADS)

            val numberOfRuns = _appPropertiesService.getNumberOfRuns()
            val now = currentTimeMillis()

            // Example: first run at time T, 0 days gives threshold T, and 2 runs > 1, so this
            // returns true once now >= T.
            now >= firstDate.getTimeInMillis() && numberOfRuns > RUNS_BEFORE_SHOWING_ADS
        } else {
            false
        }
    }
}
