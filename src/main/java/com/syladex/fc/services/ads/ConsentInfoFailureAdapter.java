/*
 * Bridges a failed consent information update to AdsConsentManager.onConsentInfoUpdateFailure,
 * handing it the gathering-complete listener captured at construction and the form error that
 * describes the failure.
 */
package com.syladex.fc.services.ads;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

public final class ConsentInfoFailureAdapter
        implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final AdsConsentManager.OnConsentGatheringCompleteListener listener;

    public ConsentInfoFailureAdapter(AdsConsentManager.OnConsentGatheringCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError error) {
        AdsConsentManager.onConsentInfoUpdateFailure(this.listener, error);
    }
}
