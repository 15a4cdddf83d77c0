// Stand-in for the Google Mobile Ads SDK's RewardItem, which Maven Central doesn't serve.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
