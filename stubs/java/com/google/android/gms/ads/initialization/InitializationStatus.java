// Stand-in for the Google Mobile Ads SDK's InitializationStatus, which Maven Central doesn't serve.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
