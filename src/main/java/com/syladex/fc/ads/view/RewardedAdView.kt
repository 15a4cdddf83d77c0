/*
 * Loads and shows one full-screen rewarded ad and reports whether the reward was earned. load
 * keeps the ad on success and clears it on failure. show registers a content callback and then
 * presents the ad; the reward callback sets a flag that the dismiss callback reports. Any ad that
 * has been dismissed or has failed to show is dropped, so load must run again before the next
 * show.
 */
package com.syladex.fc.ads.view

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.syladex.fc.ads.consent.AdsModel

class RewardedAdView(
    private val _adsModel: AdsModel,
    private val _unitId: String,
    private val _listener: Listener
) {
    private var _rewardedAd: RewardedAd? = null
    /**
     * Set only by the reward callback in show, and read when the ad is dismissed.
     */
    private var _earnedReward = false

    fun destroy() {
        _earnedReward = false
        _rewardedAd = null
    }

    /**
     * Exceptions thrown while the request is being started go to onError with empty text. Load
     * failures reported by the SDK arrive through onAdFailedToLoad instead.
     */
    fun load(context: Context) {
        val adRequest = AdRequestCreator().get()
        try {
            RewardedAd.b(context, _unitId, adRequest, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    _rewardedAd = null
                    _listener.onFailedToLoad(loadAdError)
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    _rewardedAd = rewardedAd
                    _listener.onLoaded(rewardedAd)
                }
            })
        }
        catch (ex: Exception) {
            _listener.onError("", ex)
        }
    }

    /**
     * Without a loaded ad, both calls are skipped and no listener method runs. The flag is reset
     * first so that a reward from an earlier show is not reported again.
     */
    fun show(activity: Activity) {
        _earnedReward = false
        _rewardedAd?.c(object : FullScreenContentCallback() {
            // Reports false unless the reward callback ran before the ad was dismissed.
            override fun onAdDismissedFullScreenContent() {
                _rewardedAd = null
                _listener.onAdShowed(_earnedReward)
            }

            // A failure to show always reports that no reward was earned.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                _rewardedAd = null
                _listener.onAdShowed(false)
            }

            override fun onAdShowedFullScreenContent() {
                _adsModel.adsAlreadyShown.value = true
            }
        })
        _rewardedAd?.d(activity) {
            _earnedReward = true
        }
    }

    interface Listener {
        fun onLoaded(rewardedAd: RewardedAd)
        fun onFailedToLoad(loadAdError: LoadAdError)
        fun onAdShowed(earnedReward: Boolean)
        fun onError(errorText: CharSequence, ex: Exception)
    }
}
