/*
 * Stand-in for Play Billing's BillingClient (com.android.billingclient:billing, PBL 4), a store
 * service that is not rebuilt here. It answers unpaid: it connects at once, prices the coin packs
 * and coloring_packs_1 from a fixed table, completes no purchase flow (BILLING_UNAVAILABLE) and
 * reports no owned purchases. Only a test's own call to a ...ForTest method sets up a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, String> PRICES = new HashMap<>();
    static {
        PRICES.put("coloring_coins_100", "$0.99");
        PRICES.put("coloring_coins_250", "$1.99");
        PRICES.put("coloring_coins_600", "$3.99");
        PRICES.put("coloring_packs_1", "$4.99");
    }

    /** Skus whose next purchase flow completes; set only by tests. */
    private static final Set<String> paidForTest = new HashSet<>();
    /** Purchases the purchase query reports as owned; set only by tests. */
    private static final List<Purchase> ownedForTest = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test only: the next purchase flow for sku completes as paid. */
    public static void completePurchaseForTest(String sku) {
        paidForTest.add(sku);
    }

    /**
     * Test only: the purchase query reports these skus as owned, unacknowledged; with none it
     * reports none again. Also drops completePurchaseForTest calls not used up.
     */
    public static void setOwnedForTest(String... skus) {
        paidForTest.clear();
        ownedForTest.clear();
        for (String sku : skus) {
            ownedForTest.add(new Purchase(sku, false));
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always reports OK and never calls onBillingServiceDisconnected, whereas a real connection
     * can fail or drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (PRICES.containsKey(sku)) {
                details.add(new SkuDetails(sku, PRICES.get(sku)));
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
            }
        });
    }

    /** The flow "opens"; its outcome goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.getSku();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (paidForTest.remove(sku)) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(new Purchase(sku, false)));
                } else {
                    listener.onPurchasesUpdated(result(BillingResponseCode.BILLING_UNAVAILABLE), null);
                }
            }
        });
        // Always OK, even when the posted outcome is BILLING_UNAVAILABLE; the real call reports
        // launch failures in this result.
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> owned = new ArrayList<>(ownedForTest);
        main.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        for (Iterator<Purchase> owned = ownedForTest.iterator(); owned.hasNext(); ) {
            if (owned.next().getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove();
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken);
            }
        });
    }

    /**
     * Reports OK without changing ownedForTest, so a later purchase query still returns the same
     * unacknowledged purchases; the real store marks them acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ackListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
            }
        });
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(code == BillingResponseCode.OK ? "" : "stand-in: no store").build();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here; the real builder's build throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener set; the real build throws in that case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
