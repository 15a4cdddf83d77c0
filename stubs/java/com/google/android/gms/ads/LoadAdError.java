// Stand-in for the Google Mobile Ads SDK's LoadAdError, which Maven Central doesn't serve.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
