/*
 * Stand-in for Google Mobile Ads' load callback of a rewarded ad (see RewardedAd).
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd ad) {
    }
}
