/*
 * Exercises the profile screen opened from the menu. signIn ticks the terms box, presses one of
 * three sign-in buttons and waits for the signed-in view. For the Google button it also builds the
 * sign-in hub activity from the started intent and feeds that activity's result back, because
 * Robolectric does not run started activities by itself. The signed-in customer is kept in
 * preferences (client, clientToken, clientName, clientAvatarURL), and the tests read them to see
 * what the server returned. Each sign-in needs the terms ticked again, because after sign-out the
 * button is disabled.
 */
package com.fenvidex.colouring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.gallery.ProfileFragment;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import app.gallery.ImageCache;

/**
 * The profile screen (29): the terms, signing in with each stand-in, name and avatar, signing out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @Rule
    public final StandIn.Server standIn = new StandIn.Server();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * These default shared preferences are where the profile keeps the signed-in customer.
     */
    private static SharedPreferences prefs(PackActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Opens the profile from the menu. */
    private static View openProfile(PackActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_profile);
        idle();
        return activity.getCurrentFragment().getView();
    }

    /** Ticks the terms, taps a sign-in button and waits for the signed-in view. */
    private static void signIn(PackActivity activity, View profile, int button) {
        // The box is ticked first because the sign-in buttons stay disabled until then.
        profile.findViewById(R.id.checkBox).performClick();
        profile.findViewById(button).performClick();
        idle();
        if (button == R.id.sign_in_button) {
            // Google's sign-in screen answers its account to the profile
            Intent request = shadowOf(activity).getNextStartedActivity();
            // Creating the hub from the request lets it set a result code and intent, which
            // receiveResult hands to the activity as the sign-in answer.
            Activity hub = Robolectric.buildActivity(SignInHubActivity.class, request).create().get();
            shadowOf(activity).receiveResult(request, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        }
        // Sign-in completes off the main thread; the signout group becoming visible marks it as
        // done.
        StandIn.waitFor(() -> profile.findViewById(R.id.signout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void signInNeedsTheTermsThenEachStandInSignsInACustomerOfTheServerUntilSignOut() {
        PackActivity activity = StandIn.launch();
        View profile = openProfile(activity);
        // Before the terms are ticked, the button is disabled, so clicking it stores no client.
        assertFalse(profile.findViewById(R.id.login_with_amazon).isEnabled());
        profile.findViewById(R.id.login_with_amazon).performClick();
        idle();
        assertNull(prefs(activity).getString("client", null));

        Set<String> customers = new HashSet<>();
        for (int button : new int[] {R.id.login_with_amazon, R.id.loginFacebookBtn, R.id.sign_in_button}) {
            signIn(activity, profile, button);
            String client = prefs(activity).getString("client", null);
            // Each sign-in stores a 32-character lowercase hex client, equal to its token, and
            // fills in the name "Local User".
            assertTrue(client, client.matches("[0-9a-f]{32}"));
            assertEquals(client, prefs(activity).getString("clientToken", null));
            assertEquals("Local User", ((EditText) profile.findViewById(R.id.name)).getText().toString());
            customers.add(client);

            // Signing out clears client, shows the login group again and leaves this button
            // disabled.
            profile.findViewById(R.id.signoutBtn).performClick();
            idle();
            assertNull(prefs(activity).getString("client", null));
            assertEquals(View.VISIBLE, profile.findViewById(R.id.login).getVisibility());
            assertFalse(profile.findViewById(button).isEnabled());
        }
        // Three distinct ids show that each button signed in a separate customer.
        assertEquals(3, customers.size());
        profile.findViewById(R.id.terms_button).performClick();
        idle();
        assertEquals(PackActivity.SCREEN_TERMS, PackActivity.currentScreen);
    }

    @Test
    public void amazonSignInLeavesTheScreenFreeWhileTheServerAnswers() throws InterruptedException {
        PackActivity activity = StandIn.launch();
        View profile = openProfile(activity);
        // the server is busy for three seconds: the screen goes on meanwhile
        CountDownLatch busy = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (standIn.server) {
                busy.countDown();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        busy.await();
        profile.findViewById(R.id.checkBox).performClick();
        profile.findViewById(R.id.login_with_amazon).performClick();
        idle();
        // After idle the main thread is free, yet no client is stored, because the sign-in is
        // still waiting for the server.
        assertNull(prefs(activity).getString("client", null));
        // Once the lock is released, the sign-in completes.
        StandIn.waitFor(() -> profile.findViewById(R.id.signout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aNewNameAndAvatarReachTheServerAndStayForTheNextSignIn() throws IOException {
        PackActivity activity = StandIn.launch();
        View profile = openProfile(activity);
        signIn(activity, profile, R.id.login_with_amazon);
        ((EditText) profile.findViewById(R.id.name)).setText("Painter");

        profile.findViewById(R.id.changeAvatar).performClick();
        // A 300 by 200 solid red PNG in the cache directory is returned as the picked image.
        File picked = new File(activity.getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker intent with RESULT_OK and a file URI. The fragment then reads the
        // file and sets avatarFile, which the next line waits for.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ProfileFragment fragment = (ProfileFragment) activity.getCurrentFragment();
        StandIn.waitFor(() -> fragment.avatarFile != null);

        profile.findViewById(R.id.saveBtn).performClick();
        // Saving is done when both the name and an avatar path starting with avatar/ are stored.
        StandIn.waitFor(() -> "Painter".equals(prefs(activity).getString("clientName", null))
                && prefs(activity).getString("clientAvatarURL", "").startsWith("avatar/"));
        Bitmap avatar;
        // The stored avatar path is relative to ImageCache.galleryUrl, so fetching it shows what
        // the server kept.
        try (InputStream in = new URL(ImageCache.galleryUrl + prefs(activity).getString("clientAvatarURL", null)).openStream()) {
            avatar = BitmapFactory.decodeStream(in);
        }
        // The 300 by 200 image comes back as 150 by 150 and is still red at its centre, (75, 75).
        assertEquals(150, avatar.getWidth());
        assertEquals(150, avatar.getHeight());
        assertTrue(Color.red(avatar.getPixel(75, 75)) > 200 && Color.green(avatar.getPixel(75, 75)) < 50);

        profile.findViewById(R.id.signoutBtn).performClick();
        idle();
        signIn(activity, profile, R.id.login_with_amazon);
        // After signing out and back in, the name shown is the one saved on the server.
        assertEquals("Painter", ((EditText) profile.findViewById(R.id.name)).getText().toString());
    }
}
