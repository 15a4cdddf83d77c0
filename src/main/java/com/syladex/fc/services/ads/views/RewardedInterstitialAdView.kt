/*
 * Wraps the Google Mobile Ads rewarded interstitial format. load requests an ad and stores it, and
 * show displays the stored ad and tells the Listener on dismissal whether the user earned the
 * reward. Every load result, display result and error goes to the one Listener passed in. show
 * acts only on a stored ad, and both dismissal and display failure clear it, so each showing needs
 * its own successful load first. Failures to load and to show are also written to the logger
 * before the Listener is told.
 */
package com.syladex.fc.services.ads.views

import android.app.Activity
import android.content.Context

import app.util2.Logger

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

class RewardedInterstitialAdView(
    unitId: String,
    log: Logger,
    listener: Listener
) {

    private val _unitId = unitId
    private val _log = log
    private val _listener = listener
    private var _rewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * Turned on only by the reward lambda in show; reset at the start of every show and in
     * destroy, so each dismissal reports just the current showing.
     */
    private var _earnedReward = false

    interface Listener {
        fun onLoaded(rewardedInterstitialAd: RewardedInterstitialAd)
        fun onFailedToLoad(loadAdError: LoadAdError)
        fun onAdShowed(earnedReward: Boolean)
        fun onError(errorText:CharSequence, ex: Exception)
    }

    fun destroy() {
        _earnedReward = false
        _rewardedInterstitialAd = null
    }

    /**
     * The outcome comes back later through the callback; only an exception thrown by the load call
     * itself reaches onError here.
     */
    fun load(context: Context) {
        try {
            RewardedInterstitialAd.load(
                context,
                _unitId,
                AdRequest.Builder().build(),
                object : RewardedInterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        _rewardedInterstitialAd = null
                        _log.error("Failed to load rewarded interstitial ad: $loadAdError")
                        _listener.onFailedToLoad(loadAdError)
                    }

                    override fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {
                        _rewardedInterstitialAd = rewardedInterstitialAd
                        _listener.onLoaded(rewardedInterstitialAd)
                    }
                },
            )
        } catch (e: Exception) {
            _listener.onError("", e)
        }
    }

    /**
     * With no stored ad, both safe calls are skipped, so no callback is registered and the
     * Listener is never called.
     */
    fun show(activity: Activity) {
        _earnedReward = false

        _rewardedInterstitialAd?.setFullScreenContentCallback(object: FullScreenContentCallback(){
            override fun onAdDismissedFullScreenContent() {
                // Dropping the ad after dismissal means calling show again needs a new load.
                _rewardedInterstitialAd = null
                _listener.onAdShowed(_earnedReward)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Clearing on failure as well keeps a failed ad from being shown again.
                _rewardedInterstitialAd = null
                _log.error("Failed to show rewarded interstitial ad: $adError")
                _listener.onError(adError.message, Exception(adError.toString()))
            }

            override fun onAdShowedFullScreenContent() {

            }

        })

        // The value of _earnedReward at dismissal time is what onAdShowed receives.
        _rewardedInterstitialAd?.show(activity) {
            _earnedReward = true
        }
    }

}
