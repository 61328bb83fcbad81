/*
 * Stand-in for Play Billing's SkuDetailsResponseListener (com.android.billingclient:billing), a store
 * service that is not rebuilt here.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
