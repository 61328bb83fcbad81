/*
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener
 * (com.android.billingclient:billing), a store service that is not rebuilt here.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
