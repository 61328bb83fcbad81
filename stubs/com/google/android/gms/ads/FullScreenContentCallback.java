/*
 * Stand-in for Google Mobile Ads' full-screen ad callback (see rewarded.RewardedAd).
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
