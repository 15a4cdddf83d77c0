// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback, which Maven Central doesn't serve.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    public void onAdShowedFullScreenContent() {}
}
