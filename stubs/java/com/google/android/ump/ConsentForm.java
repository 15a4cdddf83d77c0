// Stand-in for the UMP consent SDK's ConsentForm, which Maven Central doesn't serve.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
