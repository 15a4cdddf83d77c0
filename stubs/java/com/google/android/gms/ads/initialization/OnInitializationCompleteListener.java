// Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener, which Maven Central doesn't serve.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
