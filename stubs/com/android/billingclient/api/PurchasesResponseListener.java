/*
 * Stand-in for Play Billing's PurchasesResponseListener (com.android.billingclient:billing), a store
 * service that is not rebuilt here.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
