// Stand-in for the Google Mobile Ads SDK's RewardedInterstitialAdLoadCallback, which Maven Central doesn't serve.
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedInterstitialAdLoadCallback {
    public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
