// Stand-in for the Google Mobile Ads SDK's AdListener, which Maven Central doesn't serve.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    public void onAdLoaded() {}
}
