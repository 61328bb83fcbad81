/*
 * Robolectric tests of back and up navigation with StandIn.Server running. Each test opens one
 * screen from another, leaves it with back or the toolbar's navigation button, then checks the
 * screen PackActivity records and that the screen it returns to works again. The helpers drain the
 * main looper after every action, because fragment changes and clicks run as queued tasks.
 */
package com.fenvidex.colouring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.gallery.MoreLikeThisPostsFragment;
import com.fenvidex.colouring.gallery.GalleryPostsFragment;
import com.fenvidex.colouring.gallery.MoreLikeThisFragment;
import com.fenvidex.colouring.gallery.ProfileFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.ui.HelpFragment;
import app.ui.HomeFragment;

/** Back, and a screen's up button, show the screen it was opened from, whole. */
@RunWith(RobolectricTestRunner.class)
public class BackTest {

    /**
     * Applied around each test as a JUnit rule.
     */
    @Rule
    public final StandIn.Server standIn = new StandIn.Server();

    private static void idle() {
        // Runs every task already queued on the main looper, so fragment changes posted by a click
        // are done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the toolbar's navigation button: the drawer's, or a screen's up arrow. */
    private static void tapNavigation(PackActivity activity) {
        // Clicks every ImageButton directly inside the toolbar; this is how the navigation button
        // is reached without an id.
        for (int i = 0; i < activity.topToolbar.getChildCount(); i++) {
            if (activity.topToolbar.getChildAt(i) instanceof ImageButton) {
                activity.topToolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /** The home screen, whole: its pager holds the category pages and the menu button opens the drawer. */
    private static void assertHomeIsWhole(PackActivity activity) {
        assertEquals(PackActivity.SCREEN_HOME, PackActivity.currentScreen);
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        // A pager with no child views would mean the category pages were not rebuilt on return.
        assertTrue(((ViewPager) activity.findViewById(R.id.viewpager)).getChildCount() > 0);
        tapNavigation(activity);
        // the drawer slides in as frames are drawn
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Five 300 ms steps, each followed by a full draw, let the drawer's opening animation run
        // to its end before isDrawerOpen is checked.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            screen.draw(new Canvas(frame));
        }
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START));
        // Closed again so the calling test goes on from the plain home screen.
        activity.drawerLayout.closeDrawers();
        idle();
    }

    @Test
    public void backFromHelpSearchAndDrawingShowsTheWholeHomeScreen() {
        PackActivity activity = StandIn.launch();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        idle();
        assertTrue(activity.getCurrentFragment() instanceof HelpFragment);
        // Help's up arrow
        tapNavigation(activity);
        assertHomeIsWhole(activity);

        shadowOf(activity).clickMenuItem(R.id.action_search);
        idle();
        // Leaves search with the system back action rather than the up button.
        activity.onBackPressed();
        idle();
        assertHomeIsWhole(activity);

        // the drawing screen saves the artwork as it is left
        MyArtTest.drawCat(activity);
        assertHomeIsWhole(activity);
        // its pages take taps again: the cat, which has artwork now, asks to continue it
        StandIn.tapAnimal(activity, 0);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("continue"));
    }

    @Test
    public void backFromShareShowsMyArtAndFromTermsTheProfile() {
        PackActivity activity = StandIn.launch();
        MyArtTest.drawCat(activity);
        MyArtTest.openOptions(activity).findViewById(R.id.share).performClick();
        idle();
        activity.onBackPressed();
        idle();
        assertEquals(PackActivity.SCREEN_MY_ART, PackActivity.currentScreen);
        // The My art fragment is added while getCurrentFragment returns null, and its grid holds
        // the one drawn cat.
        assertTrue(activity.myArtwork.isAdded());
        assertEquals(1, activity.myArtwork.artworkGrid.getAdapter().getCount());
        assertTrue(activity.getCurrentFragment() == null);

        shadowOf(activity).clickMenuItem(R.id.action_profile);
        idle();
        // The terms button is found in the profile fragment's own view.
        activity.getCurrentFragment().getView().findViewById(R.id.terms_button).performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof HelpFragment);
        activity.onBackPressed();
        idle();
        assertEquals(PackActivity.SCREEN_PROFILE, PackActivity.currentScreen);
        assertTrue(activity.getCurrentFragment() instanceof ProfileFragment);
        // Exactly one child in the container means the terms page's view did not stay behind the
        // profile.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
        activity.onBackPressed();
        idle();
        // A second back leaves the profile for My art, the screen the profile was opened from.
        assertEquals(PackActivity.SCREEN_MY_ART, PackActivity.currentScreen);
    }

    @Test
    public void backFromAnAuthorsPageShowsThePostsItWasOpenedFromAndTheirTabsThen() {
        PackActivity activity = StandIn.launch();
        GridView posts = MoreLikeThisAndCommentsTest.openPosts(activity, "p0-2_1536");
        // getView with a null convert view builds the first post's row, and its owner button opens
        // the author's page.
        posts.getAdapter().getView(0, null, posts).findViewById(R.id.post_owner).performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof GalleryPostsFragment);

        activity.onBackPressed();
        idle();
        assertEquals(PackActivity.SCREEN_MORE_LIKE_THIS_POSTS, PackActivity.currentScreen);
        assertTrue(activity.getCurrentFragment() instanceof MoreLikeThisPostsFragment);
        activity.onBackPressed();
        // The second back restores the tabbed screen, whose first tab page is only there later, so
        // the test polls instead of idling once.
        StandIn.waitFor(() -> activity.getCurrentFragment() instanceof MoreLikeThisFragment
                && ((MoreLikeThisFragment) activity.getCurrentFragment()).pagerAdapter.getFragment(0) != null);
        // the newest of the cat's posts: 103, 102, 101
        GridView tab = ((MoreLikeThisFragment) activity.getCurrentFragment()).pagerAdapter.getFragment(0).getView().findViewById(R.id.gallery_grid);
        // Position 2 taps the third post, the oldest of the three.
        tab.performItemClick(tab.getAdapter().getView(2, null, tab), 2, 0);
        idle();
        assertEquals("101", activity.getCurrentFragment().getArguments().getString("ARG_POST_ID"));
    }
}
