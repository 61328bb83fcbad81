/*
 * Stand-in for Play Billing's AcknowledgePurchaseParams (com.android.billingclient:billing), a store
 * service that is not rebuilt here.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * No missing-token check; the library's build throws without one.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
