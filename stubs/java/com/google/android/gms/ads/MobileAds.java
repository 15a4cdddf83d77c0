// Stand-in for the Google Mobile Ads SDK's MobileAds, which Maven Central doesn't serve.
// initialize completes at once (on the main thread) with no adapters.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static float appVolume = 1.0f;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onInitializationComplete(new InitializationStatus());
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) { requestConfiguration = configuration; }

    public static void setAppVolume(float volume) { appVolume = volume; }
}
