/*
 * Wraps the Google Mobile Ads rewarded format. load requests an ad and keeps it on success, and
 * show displays the kept ad and reports through the Listener whether the user earned the reward.
 * Load results, display results and errors all go to the one Listener given to the constructor.
 * show works only on the stored ad, so it does nothing until a load has succeeded, and each
 * dismissal or display failure clears the ad, so every showing needs a fresh load.
 */
package com.syladex.fc.services.ads.views

import android.app.Activity
import android.content.Context

import app.util2.Logger

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdView(
    unitId: String,
    log: Logger,
    listener: Listener
) {

    private val _unitId = unitId
    private val _log = log
    private val _listener = listener
    private var _rewardedAd: RewardedAd? = null
    /**
     * Set only by the reward callback passed to show and reported when the ad is dismissed;
     * cleared at the start of each show and by destroy, so a reward from an earlier showing never
     * carries over.
     */
    private var _earnedReward = false

    interface Listener {
        fun onLoaded(rewardedAd: RewardedAd)
        fun onFailedToLoad(loadAdError: LoadAdError)
        fun onAdShowed(earnedReward: Boolean)
        fun onError(errorText:CharSequence, ex: Exception)
    }

    fun destroy() {
        _earnedReward = false
        _rewardedAd = null
    }

    /**
     * Asynchronous: the result arrives later through the callback below, while an exception thrown
     * by the load call itself is sent to onError instead.
     */
    fun load(context: Context) {
        try {
            RewardedAd.load(
                context,
                _unitId,
                AdRequest.Builder().build(),
                object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        _rewardedAd = null
                        _log.error("Failed to load banner ad: $loadAdError")
                        _listener.onFailedToLoad(loadAdError)
                    }

                    override fun onAdLoaded(rewardedAd: RewardedAd) {
                        _rewardedAd = rewardedAd
                        _listener.onLoaded(rewardedAd)
                    }
                },
            )
        } catch (e: Exception) {
            _listener.onError("", e)
        }
    }

    /**
     * Both steps use the safe call, so with no loaded ad neither the callback is set nor anything
     * shown, and the Listener hears nothing.
     */
    fun show(activity: Activity) {
        _earnedReward = false

        _rewardedAd?.setFullScreenContentCallback(object: FullScreenContentCallback(){
            override fun onAdDismissedFullScreenContent() {
                // Clearing the ad here means a second show without a new load does nothing.
                _rewardedAd = null
                _listener.onAdShowed(_earnedReward)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                _rewardedAd = null
                _listener.onError(adError.message, Exception(adError.toString()))
            }

            override fun onAdShowedFullScreenContent() {

            }

        })

        // onAdShowed on dismissal reports whatever this lambda has set by then.
        _rewardedAd?.show(activity) {
            _earnedReward = true
        }
    }

}
