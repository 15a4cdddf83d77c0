/*
 * Starts one of three consent flows on the shared AdsModel, and builds a new presenter and view
 * for each call to do it. Each call replaces the previous pair. The debug and reset flags stay in
 * this instance and apply to every presenter built later, so enableDebug and resetSettings take
 * effect only if called before check, changeConsent or detect.
 */
package com.syladex.fc.ads

import android.app.Activity

import com.syladex.fc.ads.consent.AdsConsentPresenter
import com.syladex.fc.ads.consent.AdsConsentView
import com.syladex.fc.ads.consent.AdsModel

class GdprConsentChecker(
    private val _adsModel: AdsModel
) {
    private var _debugMode = false
    private var _resetSettings = false
    /**
     * enableDebug never changes this value, so every debug run passes it as is.
     */
    private var _debugDeviceId = "YOUR_TEST_DEVICE_ID"
    private var _debugEEA = true

    private var _adsConsentPresenter: AdsConsentPresenter? = null
    private var _adsConsentView: AdsConsentView? = null

    fun changeConsent(activity: Activity) {
        _adsConsentPresenter = AdsConsentPresenter(activity, _adsModel)
        if (_debugMode) {
            _adsConsentPresenter?.enableDebug(_debugDeviceId, _debugEEA)
        }
        // The view and presenter reference each other, so attach must come before the flow call;
        // otherwise form callbacks find no view and the form is skipped.
        _adsConsentView = AdsConsentView(_adsConsentPresenter!!, activity)
        _adsConsentPresenter!!.attach(_adsConsentView!!)
        // The reset runs after enableDebug, and the presenter's reset keeps the debug settings.
        if (_resetSettings) {
            _adsConsentPresenter!!.reset()
        }
        // Shows the form whenever the status maps to REQUIRED, which includes users who already
        // consented.
        _adsConsentPresenter!!.changeConsent()
    }

    fun check(activity: Activity) {
        _adsConsentPresenter = AdsConsentPresenter(activity, _adsModel)
        if (_debugMode) {
             _adsConsentPresenter!!.enableDebug(_debugDeviceId, _debugEEA)
        }
        _adsConsentView = AdsConsentView(_adsConsentPresenter!!, activity)
        _adsConsentPresenter!!.attach(_adsConsentView!!)
        if (_resetSettings) {
            _adsConsentPresenter!!.reset()
        }
        // Shows the form only when the status is REQUIRED; otherwise it marks consent as granted.
        _adsConsentPresenter!!.askConsent()
    }

    fun detect(activity: Activity) {
        _adsConsentPresenter = AdsConsentPresenter(activity, _adsModel)
        if (_debugMode) {
            _adsConsentPresenter!!.enableDebug(_debugDeviceId, _debugEEA)
        }
        _adsConsentView = AdsConsentView(_adsConsentPresenter!!, activity)
        _adsConsentPresenter!!.attach(_adsConsentView!!)
        if (_resetSettings) {
            _adsConsentPresenter!!.reset()
        }
        // Only records the status and consent; it never shows a form.
        _adsConsentPresenter!!.detectConsent()
    }

    fun enableDebug(
        debugEEA: Boolean = true
    ) {
        _debugEEA = debugEEA
        _debugMode = true
    }

    /**
     * Clears the stored consent right away and makes every later flow reset the consent
     * information before it starts.
     */
    fun resetSettings() {
        _resetSettings = true
        _adsModel.resetContent()
    }
}
