/*
 * Loads and shows one rewarded full-screen ad and reports each stage to a Listener. load()
 * requests an ad for the unit id and keeps it in _rewardedAd on success. show() attaches a
 * FullScreenContentCallback to the held ad, then passes it the activity and a lambda that sets
 * _earnedReward. Dismissal or a failure to show drops the stored ad, so load() must succeed again
 * before the next show() does anything.
 */
package com.syladex.fc.infrastructure.services.ads.views

import app.util2.Logger as Log
import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdView(
    private val _unitId: String,
    private val _log: Log,
    private val _listener: Listener
) {
    interface Listener {
        fun onLoaded(rewardedAd: RewardedAd)

        fun onFailedToLoad(loadAdError: LoadAdError)

        fun onError(errorText: CharSequence, ex: Exception)

        fun onAdShowed(earnedReward: Boolean)
    }

    private var _rewardedAd: RewardedAd? = null
    /**
     * Reset at the start of each show() and in destroy(), so a reward from an earlier ad is never
     * reported for a later one.
     */
    private var _earnedReward: Boolean = false

    fun destroy() {
        _earnedReward = false
        _rewardedAd = null
    }

    fun load(context: Context) {
        val adRequest = AdRequest.Builder().m()

        // Only exceptions thrown while starting the load reach onError, with empty text;
        // asynchronous failures arrive through onAdFailedToLoad.
        try {
            RewardedAd.b(
                context,
                _unitId,
                adRequest,
                object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        _rewardedAd = null
                        _log.error("===> Failed to load banner ad: $loadAdError")
                        _log.error("Failed to load banner ad: $loadAdError")
                        _listener.onFailedToLoad(loadAdError)
                    }

                    override fun onAdLoaded(rewardedAd: RewardedAd) {
                        _rewardedAd = rewardedAd
                        _listener.onLoaded(rewardedAd)
                    }
                }
            )
        } catch (ex: Exception) {
            _listener.onError("", ex)
        }
    }

    /**
     * With no ad held both safe calls are skipped and no listener callback fires.
     */
    fun show(activity: Activity) {
        _earnedReward = false
        _rewardedAd?.c(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                _rewardedAd = null
                // Reports true only if the reward lambda ran before dismissal, otherwise false.
                _listener.onAdShowed(_earnedReward)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // A failure to show clears the ad and reports the error to the listener.
                _rewardedAd = null
                _listener.onError(adError.message, Exception(adError.toString()))
            }

            override fun onAdShowedFullScreenContent() {
                // Called when ad is showed.
            }
        })
        // Runs after the content callback is attached, so events raised by this call reach it.
        _rewardedAd?.d(activity) { _earnedReward = true }
    }
}
