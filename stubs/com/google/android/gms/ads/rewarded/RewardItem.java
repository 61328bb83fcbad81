/*
 * Stand-in for Google Mobile Ads' reward of a rewarded ad (see RewardedAd); the app grants its own
 * number of coins.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
