/*
 * Robolectric tests of the coin bank and the one-off bonus for packs bought earlier, driven by the
 * billing client's test hooks: setOwnedForTest sets which products the account owns, and
 * completePurchaseForTest makes the next purchase of a product succeed. The coin balance is the
 * number PreferenceHelper stores with saveVersionNumber and returns from getVersionNumber, and
 * each test reads it to see what a purchase or bonus added.
 */
package com.fenvidex.colouring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.fenvidex.coloring.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.ui.BankFragment;
import app.ui.BonusCoinsDialog;
import app.ui.PreferenceHelper;

/**
 * Coins from the bank and the bonus for packs bought before, with the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BankTest {

    @Rule
    public final StandIn.Server standIn = new StandIn.Server();

    @After
    public void forgetPurchases() {
        // Called with no products, so ownership set in one test does not carry into the next.
        BillingClient.setOwnedForTest();
    }

    private static BankFragment openBank(PackActivity activity) {
        // the refresh's snackbar has gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(activity).clickMenuItem(R.id.action_piggybank);
        shadowOf(Looper.getMainLooper()).idle();
        // The bank is read back as the fragment now in the container.
        return (BankFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void bankShowsTheBalanceAndThePricesAndARefusedPurchaseAddsNothing() {
        PackActivity activity = StandIn.launch();
        // Seeds a balance of 7 coins before the bank reads it.
        PreferenceHelper.saveVersionNumber(activity, 7);
        openBank(activity);
        assertEquals("You have 7 coins", text(activity, R.id.bankBalance));
        assertEquals("100 coins for $0.99", text(activity, R.id.bankPack100));
        assertEquals("250 coins for $1.99", text(activity, R.id.bankPack250));
        assertEquals("600 coins for $3.99", text(activity, R.id.bankPack600));

        ((Button) activity.findViewById(R.id.bankPack250)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The purchase could not be completed", text(activity, R.id.snackbar_text));
        // The balance is unchanged both in the preference and on screen.
        assertEquals(7, PreferenceHelper.getVersionNumber(activity));
        assertEquals("You have 7 coins", text(activity, R.id.bankBalance));
    }

    @Test
    public void completedPurchaseAddsOneHundredCoinsAndTheBankShowsThem() {
        PackActivity activity = StandIn.launch();
        openBank(activity);
        // Set before the tap, so the purchase the button starts succeeds.
        BillingClient.completePurchaseForTest("coloring_coins_100");
        ((Button) activity.findViewById(R.id.bankPack100)).performClick();
        // Two seconds let the purchase result arrive and the balance update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(100, PreferenceHelper.getVersionNumber(activity));
        assertEquals("You have 100 coins", text(activity, R.id.bankBalance));
        // No snackbar: success shows only in the balance.
        assertNull(activity.findViewById(R.id.snackbar_text));
    }

    @Test
    public void bonusIs550ForTheProPackElse200APackCappedAt550() {
        PackActivity activity = StandIn.launch();
        // Each row is an owned product list; the bonus at the same index in bonus is what it
        // should earn.
        String[][] owned = {{"coloring_packs_1"}, {"coloring_pack_1"}, {"coloring_pack_1", "coloring_pack_2"},
                {"coloring_pack_1", "coloring_pack_2", "coloring_pack_3"}, {"coloring_pack_1", "coloring_packs_1"},
                {}, {"coloring_coins_100", "book1_psalms"}};
        // Matching the rows: the pro pack alone gives 550; one pack 200, two packs 400; three
        // packs would be 600 and are capped at 550; a pack with the pro pack stays 550; nothing,
        // or only coins and another product, gives 0.
        int[] bonus = {550, 200, 400, 550, 550, 0, 0};
        for (int i = 0; i < owned.length; i++) {
            assertEquals(bonus[i], BonusCoinsDialog.newInstance(activity, owned[i]).bonusCoins);
        }
    }

    @Test
    public void ownedPacksShowTheBonusOnceAndItsOkAddsTheBonus() {
        BillingClient.setOwnedForTest("coloring_pack_1", "coloring_pack_2");
        PackActivity activity = StandIn.launch();
        // Ownership has been read from billing by the time the bonus dialog is looked up.
        assertTrue(activity.ownedSkus.contains("coloring_pack_2"));
        BonusCoinsDialog dialog = (BonusCoinsDialog) activity.getFragmentManager().findFragmentByTag("bonusCoins");
        assertEquals("Thank you for buying picture packs before! Here are 400 bonus coins.",
                ((TextView) dialog.getDialog().findViewById(R.id.welcomeDesc)).getText().toString());
        dialog.getDialog().findViewById(R.id.okBtn).performClick();
        // Three seconds for the balance to be saved and the dialog dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(400, PreferenceHelper.getVersionNumber(activity));
        assertNull(activity.getFragmentManager().findFragmentByTag("bonusCoins"));

        // A second launch with the same packs must not offer the bonus again; the balance stays
        // 400, not 800.
        PackActivity again = StandIn.launch();
        assertTrue(again.ownedSkus.contains("coloring_pack_2"));
        assertNull(again.getFragmentManager().findFragmentByTag("bonusCoins"));
        assertEquals(400, PreferenceHelper.getVersionNumber(again));
    }

    @Test
    public void theBonusDialogOutlivesARotationAndItsOkStillAddsTheBonus() {
        BillingClient.setOwnedForTest("coloring_pack_1");
        // Built with a controller so the same activity can be recreated as on a rotation.
        ActivityController<PackActivity> controller = Robolectric.buildActivity(PackActivity.class).setup();
        // The dialog appears only after billing answers, so the test waits before recreating.
        StandIn.waitFor(() -> controller.get().getFragmentManager().findFragmentByTag("bonusCoins") != null);
        // recreate destroys the activity and builds a new one; the dialog has to come back from
        // the fragment manager and still credit one pack's 200 coins.
        PackActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        BonusCoinsDialog dialog = (BonusCoinsDialog) activity.getFragmentManager().findFragmentByTag("bonusCoins");
        dialog.getDialog().findViewById(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(200, PreferenceHelper.getVersionNumber(activity));
    }
}
