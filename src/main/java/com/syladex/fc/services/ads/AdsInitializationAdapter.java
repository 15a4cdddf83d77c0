/*
 * Listener handed to the mobile ads SDK's initialization; when initialization completes, it passes
 * the service and the resulting status to AdsService$initialize$2.onMobileAdsInitialized.
 */
package com.syladex.fc.services.ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdsInitializationAdapter
        implements OnInitializationCompleteListener {
    public final AdsService service;

    public AdsInitializationAdapter(AdsService service) {
        this.service = service;
    }

    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        AdsService$initialize$2.onMobileAdsInitialized(this.service, status);
    }
}
