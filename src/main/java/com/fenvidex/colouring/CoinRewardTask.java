/*
 * Runs after a coin purchase completes. On a successful billing result, it finds the pack size by
 * searching the purchase's raw JSON for the product ids and adds that many coins to the
 * CoinWallet. It also animates the gain when the purchase target is a BankFragment.
 */
package com.fenvidex.colouring;

import app.ui.BankFragment;
import app.coins.CoinWallet;
import com.android.billingclient.api.BillingResult;

/**
 * awards the correct amount of coins in a Runnable
 */

public class CoinRewardTask implements Runnable {

    public final PackActivity.PurchaseCallback purchase;
    public final BillingResult result;

    public CoinRewardTask(PackActivity.PurchaseCallback purchase, BillingResult result) {
        this.purchase = purchase;
        this.result = result;
    }

    @Override
    public void run() {
        // Any non-zero response code reports billing error 1 and grants no coins.
        if (result.getResponseCode() != 0) {
            purchase.activity.reportBillingError(1);
            return;
        }

        // Checks run in the order 100, 250, 600, and the first id found wins; JSON that names none
        // of them grants nothing.
        if(purchase.purchaseRecord.getOriginalJson().contains("coloring_coins_100")) {

            CoinWallet.getInstance().addCoins(purchase.appContext, 100);
            //update the balance
            if (purchase.target instanceof BankFragment) {
                ((BankFragment) purchase.target).animateCoinsGain(100);
            }
        } else if(purchase.purchaseRecord.getOriginalJson().contains("coloring_coins_250")) {
            CoinWallet.getInstance().addCoins(purchase.appContext, 250);
            if (purchase.target instanceof BankFragment) {
                ((BankFragment) purchase.target).animateCoinsGain(250);
            }
        } else if(purchase.purchaseRecord.getOriginalJson().contains("coloring_coins_600")) {
            CoinWallet.getInstance().addCoins(purchase.appContext, 600);
            if (purchase.target instanceof BankFragment) {
                ((BankFragment) purchase.target).animateCoinsGain(600);
            }
        }
    }
}
