/*
 * Loads one interstitial ad and shows it over an activity. load() stores the ad and hands it to
 * the listener on success, or clears it and reports on failure. show() does nothing until an ad is
 * stored. Dismissal or a show failure clears the stored ad, so a further show() needs another
 * load().
 */
package com.syladex.fc.services.ads.views

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import app.util2.Logger

class InterstitialAdView(
    unitId: String,
    log: Logger,
    listener: Listener
) {
    interface Listener {
        fun onLoaded(interstitialAd: InterstitialAd)
        fun onFailedToLoad(loadAdError: LoadAdError)
        fun onAdClosed()
        fun onError(errorText: CharSequence, ex: Exception)
    }

    private val _unitId: String = unitId
    private val _log: Logger = log
    private val _listener: Listener = listener

    /**
     * Set only by a successful load. Cleared by a failed load, dismissal, show failure or destroy.
     */
    private var _interstitialAd: InterstitialAd? = null

    fun destroy() {
        _interstitialAd = null
    }

    fun load(context: Context) {

        val adRequest = AdRequest.Builder().build()
        try {
            InterstitialAd.load(
                context,
                _unitId,
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        _interstitialAd = interstitialAd
                        _listener.onLoaded(interstitialAd)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        _interstitialAd = null
                        _log.error("Failed to load interstitial ad: $loadAdError")

                        _listener.onFailedToLoad(loadAdError)
                    }
                })
        } catch (e: Exception) {
            // Exceptions thrown synchronously by the load call reach the listener with empty text;
            // load failures reported later arrive through onAdFailedToLoad instead.
            _listener.onError("", e)
        }


    }

    fun show(activity: Activity) {

        _interstitialAd?.run {
            // The callback is attached just before showing, so it belongs to the ad about to be
            // displayed.
            setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    _interstitialAd = null
                    _listener.onAdClosed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // A failed show clears the ad without notifying the listener, whereas
                    // dismissal calls onAdClosed.
                    _interstitialAd = null
                }

                override fun onAdShowedFullScreenContent() {}
            })
        }

        // Does nothing when no ad is stored.
        _interstitialAd?.show(activity)
    }
}
