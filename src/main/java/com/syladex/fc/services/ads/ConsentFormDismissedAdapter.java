/*
 * Bridges the consent form's dismissed callback to AdsConsentManager.onConsentFormDismissed,
 * passing the gathering-complete listener given at construction together with the form error
 * reported on dismissal.
 */
package com.syladex.fc.services.ads;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class ConsentFormDismissedAdapter
        implements ConsentForm.OnConsentFormDismissedListener {
    public final AdsConsentManager.OnConsentGatheringCompleteListener listener;

    public ConsentFormDismissedAdapter(AdsConsentManager.OnConsentGatheringCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onConsentFormDismissed(FormError error) {
        AdsConsentManager.onConsentFormDismissed(this.listener, error);
    }
}
