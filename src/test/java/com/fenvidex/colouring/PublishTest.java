/*
 * Tests publishing to the gallery from the share screen built by ShareTest.shareFilledCat. publish
 * taps the publish button, waits for the upload dialog's OK button, closes the dialog and returns
 * its title text, which carries the upload's answer. Sign-in is set up by writing client and
 * clientToken to preferences. The daily allowance lives in DAY and DAILY_POSTS_COUNTER, which
 * holds the posts left for that day of the year: one post takes 5 to 4, and at 0 publishing is
 * refused.
 */
package com.fenvidex.colouring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.gallery.UploadDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

import app.gallery.GalleryStore;

/**
 * Publishing an artwork from its share screen (5) to the gallery: sign-in, the daily allowance,
 * the upload's answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest {

    @Rule
    public final StandIn.Server standIn = new StandIn.Server();

    private static SharedPreferences prefs(PackActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** The upload dialog, if one shows. */
    private static UploadDialog uploadDialog(PackActivity activity) {
        // The upload dialog is found under the tag given by the palette_reset string; any other
        // fragment under that tag counts as no dialog.
        Fragment dialog = activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.palette_reset));
        return dialog instanceof UploadDialog ? (UploadDialog) dialog : null;
    }

    /** Taps publish, waits for the upload's answer and closes the dialog with OK; returns the answer. */
    private static String publish(PackActivity activity, View screen) {
        screen.findViewById(R.id.fenvidexShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = uploadDialog(activity).getView();
        // The OK button becomes visible only once the upload has answered.
        StandIn.waitFor(() -> dialog.findViewById(R.id.okBtn).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The title is read after OK has closed the dialog, through the view held since it opened.
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void publishingNeedsSignInAndAddsAPostThatTheGalleryShowsOnce() {
        PackActivity activity = StandIn.launch();
        View screen = ShareTest.shareFilledCat(activity);
        screen.findViewById(R.id.fenvidexShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // When not signed in, publishing shows no upload dialog.
        assertNull(uploadDialog(activity));

        prefs(activity).edit().putString("client", "cleo").putString("clientToken", "cleo").commit();
        ((EditText) screen.findViewById(R.id.descriptionEditText)).setText(" Sunny cat ");
        assertEquals(activity.getString(R.string.uploadDoneDialogMsg), publish(activity, screen));
        // One successful post leaves 4 in the counter.
        assertEquals(4, prefs(activity).getInt("DAILY_POSTS_COUNTER", -1));
        // Publishing the same artwork again gets the duplicate answer and does not use up a post.
        assertEquals(activity.getString(R.string.uploadDuplicateDialogMsg), publish(activity, screen));
        assertEquals(4, prefs(activity).getInt("DAILY_POSTS_COUNTER", -1));

        ViewPager pager = GalleryTest.openGallery(activity);
        // The new post, id 109, heads the first gallery page and appears on page 3 too. The store
        // links it to the customer token and the picture id.
        assertEquals("109", GalleryTest.page(pager, 0).gallery.po.get(0));
        assertEquals("cleo", GalleryStore.getPost("109").customerToken);
        assertEquals("p0-2_1536", GalleryStore.getPost("109").picture_app_id);
        assertTrue(GalleryTest.page(pager, 3).gallery.po.contains("109"));
    }

    @Test
    public void theDailyAllowanceStopsPublishingUntilTheNextDayAndAFailedUploadDoesNotCount() {
        PackActivity activity = StandIn.launch();
        View screen = ShareTest.shareFilledCat(activity);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        prefs(activity).edit().putString("client", "ben").putString("clientToken", "ben")
                .putInt("DAY", today).putInt("DAILY_POSTS_COUNTER", 0).commit();
        screen.findViewById(R.id.fenvidexShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(uploadDialog(activity));
        // Instead of a dialog, a snackbar shows the limit of 5.
        assertEquals(String.format(activity.getString(R.string.daily_allowance_exceeded), 5),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());

        // Moving DAY to another day of the year resets the allowance. Day 1 has no previous day,
        // so 2 is used then.
        prefs(activity).edit().putInt("DAY", today == 1 ? 2 : today - 1).commit();
        // With the server stopped, the upload fails with the comms error and the counter stays at
        // the full 5.
        standIn.server.stop();
        assertEquals(activity.getString(R.string.comms_error), publish(activity, screen));
        assertEquals(5, prefs(activity).getInt("DAILY_POSTS_COUNTER", -1));
    }
}
