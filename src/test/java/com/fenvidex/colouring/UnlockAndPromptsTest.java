package com.fenvidex.colouring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvidex.coloring.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.BankFragment;
import app.ui.PreferenceHelper;
import app.ui.StoreLinks;
import app.ui.UnlockPictureDialog;

/**
 * Locked pictures (the unlock dialog, coins, the rewarded ad) and the prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockAndPromptsTest {

    /**
     * A new server per test, with the static album folders cleared, so no test sees another's
     * files.
     */
    @Rule
    public final StandIn.Server standIn = new StandIn.Server();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UnlockPictureDialog unlockDialog(PackActivity activity) {
        // Gives null when no unlock dialog is showing; the lookup is by tag in the platform
        // (android.app) FragmentManager.
        return (UnlockPictureDialog) activity.getFragmentManager().findFragmentByTag(UnlockPictureDialog.TAG);
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        idle();
    }

    private static String snackbarText(DialogFragment dialog) {
        // Looks the snackbar up in the dialog's own view tree, because the dialog's window is
        // where it is shown.
        return ((TextView) dialog.getDialog().findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void lockedPictureOpensTheUnlockDialogAndCoinsUnlockItForTheShownPrice() {
        PackActivity activity = StandIn.launch();
        // Coins are kept under PreferenceHelper's version-number key: 5 coins to start with here.
        PreferenceHelper.saveVersionNumber(activity, 5);
        // p1-3 is locked (priceBand 1)
        StandIn.tapAnimal(activity, 2);
        UnlockPictureDialog dialog = unlockDialog(activity);
        assertNotNull(dialog);
        assertEquals(PackActivity.SCREEN_HOME, PackActivity.currentScreen);
        // For priceBand 1 this overlay carries the price text.
        TextView price = dialog.getDialog().findViewById(R.id.buyPictureBtnOverlay);
        assertEquals("10 coins", price.getText().toString());

        // too few coins: nothing is taken and the picture stays locked
        click(dialog, R.id.buyPictureBtn);
        // 5 is less than the price of 10, so the balance stays 5.
        assertEquals(5, PreferenceHelper.getVersionNumber(activity));
        assertFalse(activity.isPictureUnlocked("p1-3_1536"));
        assertEquals("Not enough coins: visit the bank or watch a video", snackbarText(dialog));

        // With 25 coins the purchase takes 10, leaving 15; it then unlocks p1-3_1536 and removes
        // the dialog.
        PreferenceHelper.saveVersionNumber(activity, 25);
        click(dialog, R.id.buyPictureBtn);
        assertEquals(15, PreferenceHelper.getVersionNumber(activity));
        assertTrue(activity.isPictureUnlocked("p1-3_1536"));
        assertNull(unlockDialog(activity));
        // the unlocked picture opens on the drawing screen
        StandIn.waitFor(() -> activity.getCurrentFragment() instanceof DrawingFragment);
        // The opened id carries the _1536 suffix, not just p1-3.
        assertEquals("p1-3_1536", ((DrawingFragment) activity.getCurrentFragment()).pictureId);
    }

    @Test
    public void watchingTheAdEarnsTheIndexsCoinsOnlyWhenAnAdIsReadyAndOnlineAndTheBankIsAStepAway() {
        PackActivity activity = StandIn.launch();
        // No coins are set here: the balance starts at 0, so one video's 4 coins make it 4.
        StandIn.tapAnimal(activity, 2);
        UnlockPictureDialog dialog = unlockDialog(activity);
        TextView balance = dialog.getDialog().findViewById(R.id.unlockBalanceDesc);
        TextView adState = dialog.getDialog().findViewById(R.id.bankEarnMoreBtnOverlay);
        // While an ad is loaded, the overlay offers a video.
        assertEquals("Watch a video", adState.getText().toString());

        click(dialog, R.id.unlockEarnMoreBtn);
        // the index's "ap": 4 coins a video
        assertEquals(4, PreferenceHelper.getVersionNumber(activity));
        assertEquals("You have 4 coins", balance.getText().toString());

        // With the helper's ad cleared, the next tap finds no ad ready and the balance stays at 4.
        activity.interstitialHelper.ad = null;
        click(dialog, R.id.unlockEarnMoreBtn);
        assertEquals(4, PreferenceHelper.getVersionNumber(activity));
        assertEquals("No video is ready yet, try again soon", snackbarText(dialog));

        // an ad is ready again, but there is no network
        activity.interstitialHelper.loadAd(activity);
        idle();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how Robolectric's ConnectivityManager shadow reports being
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(dialog, R.id.unlockEarnMoreBtn);
        assertEquals(4, PreferenceHelper.getVersionNumber(activity));
        assertEquals("No network connection", snackbarText(dialog));

        // the bank button leads to the bank screen
        click(dialog, R.id.bankBtn);
        // The bank screen replaces whatever fragment the activity's container held.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof BankFragment);
    }

    @Test
    public void enjoyPromptOnTheFifthStartLeadsToTheStoreOrToFeedback() {
        Context context = RuntimeEnvironment.getApplication();
        // A stored count of 4 makes this launch the fifth start; commit() writes it before the
        // activity reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PackActivity.START_COUNT_KEY, 4).commit();
        PackActivity activity = StandIn.launch();
        // The first prompt is the enjoy question, and its answer decides which follow-up becomes
        // pendingDialog.
        click(activity.pendingDialog, R.id.okBtn);
        // yes: would you rate it? yes: the store page
        click(activity.pendingDialog, R.id.okBtn);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreLinks.appStoreUri, store.getData());
        // The store intent is aimed directly at the Play Store app's package.
        assertEquals("com.android.vending", store.getPackage());

        // Reset to 4 so that the second launch is once more the fifth start.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PackActivity.START_COUNT_KEY, 4).commit();
        activity = StandIn.launch();
        click(activity.pendingDialog, R.id.cancel);
        // no: would you tell us? yes: an email
        click(activity.pendingDialog, R.id.okBtn);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The email is wrapped in a chooser, so the test takes it out of EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Colouring (ne)", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // the sixth start asks nothing
        assertNull(StandIn.launch().pendingDialog);
    }

    @Test
    public void newsletterPromptFromItsNotificationOpensTheSignUpPage() {
        Context context = RuntimeEnvironment.getApplication();
        // The "notification" extra set to "NewsLetter" brings up the newsletter prompt; building
        // the activity directly skips StandIn.launch's wait for the index.
        Intent intent = new Intent(context, PackActivity.class).putExtra("notification", "NewsLetter");
        PackActivity activity = Robolectric.buildActivity(PackActivity.class, intent).setup().get();
        idle();
        click(activity.pendingDialog, R.id.okBtn);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.newsletter_url), page.getDataString());
        // OK also records VISITED_NEWSLETTER, besides opening the page.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("VISITED_NEWSLETTER", false));

        // AlarmReceiver's flag shows it on the next start; "not now" only closes it
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SHOW_NEWSLETTER_POPUP", true).commit();
        activity = StandIn.launch();
        click(activity.pendingDialog, R.id.cancel);
        // Cancel removes the dialog and starts nothing, and afterwards SHOW_NEWSLETTER_POPUP reads
        // false.
        assertFalse(activity.pendingDialog.isAdded());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SHOW_NEWSLETTER_POPUP", false));
    }

    @Test
    public void errorDialogShowsItsTextsAndOnlyItsFinalIdClosesTheApp() {
        PackActivity activity = StandIn.launch();
        // With 700, OK only closes the dialog; with 606 below, it also finishes the activity.
        activity.showErrorDialog(700, "Storage", "No storage found");
        idle();
        // Shown under the tag "error" in the platform FragmentManager.
        DialogFragment error = (DialogFragment) activity.getFragmentManager().findFragmentByTag("error");
        assertEquals("No storage found", ((TextView) error.getDialog().findViewById(R.id.error_body)).getText().toString());
        // it covers the screen
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, error.getDialog().getWindow().getAttributes().width);
        click(error, R.id.ok);
        assertFalse(activity.isFinishing());

        activity.showErrorDialog(606, "Sorry", "The app can't go on");
        idle();
        click((DialogFragment) activity.getFragmentManager().findFragmentByTag("error"), R.id.ok);
        assertTrue(activity.isFinishing());
    }
}
