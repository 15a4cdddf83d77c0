/*
 * Holds the ads consent state as live properties that are first filled from AdsPreferences when
 * each one is first read. onInit subscribes each property so that its changes are written back to
 * the preferences.
 */
package com.syladex.fc.ads.consent

import com.syladex.fc.mvp.base.GeneralModel
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.preferences.AdsPreferences

import p4.L_2

class AdsModel(
    private val _adsPreferences: AdsPreferences,
    disposableFactory: ClosableDisposablesFactory,
    parentCoroutineScope: L_2
) : GeneralModel(disposableFactory, parentCoroutineScope) {
    /**
     * Lazy, so the stored preference is read the first time the property is accessed.
     */
    val userConsent: LiveProperty<Boolean> by lazy {LiveProperty(_scope, _adsPreferences.userConsent) }
    val userStatus: LiveProperty<AdsGdprUserStatus> by lazy { LiveProperty(_scope, _adsPreferences.userStatus ) }
    val adsAlreadyShown: LiveProperty<Boolean> by lazy { LiveProperty(_scope, _adsPreferences.getBoolean(AdsPreferences.Types.ADS_ALREADY_SHOWN)) }

    override fun onInit() {
        super.onInit()

        // Reading each property here creates it and seeds it from preferences.
        _disposables.add(userConsent.subscribe({ _adsPreferences.userConsent = it }, _scope))
        _disposables.add(userStatus.subscribe({ _adsPreferences.userStatus = it }, _scope))
        _disposables.add(adsAlreadyShown.subscribe({ _adsPreferences.setBoolean(AdsPreferences.Types.ADS_ALREADY_SHOWN, it) }, _scope))

    }

    /**
     * Changes only the stored preferences. Values already held by the live properties are not
     * touched, and ADS_ALREADY_SHOWN is kept.
     */
    fun resetContent() {
        _adsPreferences.resetUserConsent()
        _adsPreferences.resetUserConsentStatus()
    }
}
