/*
 * Stand-in for Google Mobile Ads' AdManagerInterstitialAd (com.google.android.gms:play-services-ads),
 * an ad service that is not rebuilt here: the app only holds a reference to one, so it has no
 * members.
 */
package com.google.android.gms.ads.admanager;

public abstract class AdManagerInterstitialAd {
}
