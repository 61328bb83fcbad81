/*
 * Drives the gallery screens of PackActivity under Robolectric against the server from the
 * StandIn.Server rule, with native graphics so that bitmaps hold real pixels. The helpers follow
 * the path a person takes: openGallery taps the menu and waits for four tabs, page selects a tab
 * and returns its GalleryFragment, and tapPost clicks a grid cell and returns the
 * GalleryPostsFragment that the click opens. Main-looper work runs only when a test idles the
 * looper, so every click is followed by idle() before its result is read. Some tests skip the
 * screens and call GalleryStore, GalleryAdapter and GalleryLoadCallback directly, clearing
 * GalleryStore's shared maps first.
 */
package com.fenvidex.colouring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.data.Gallery;
import com.fenvidex.colouring.gallery.CommentReportHelper;
import com.fenvidex.colouring.gallery.GalleryAdapter;
import com.fenvidex.colouring.gallery.GalleryPostsFragment;
import com.fenvidex.colouring.gallery.GalleryFragment;
import com.fenvidex.colouring.gallery.GalleryLoadCallback;
import com.fenvidex.colouring.gallery.GalleryPagerAdapter;
import com.fenvidex.colouring.gallery.ProfileFragment;
import com.fenvidex.colouring.gallery.ReportService;
import com.fenvidex.colouring.gallery.ZoomImageView;
import com.fenvidex.colouring.server.rest.data.LatestGallery;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import app.gallery.GalleryStore;
import app.ui.ZoomImageFragment;

/**
 * The gallery: the server's tabs and posts, a post list, a zoomed post with its share buttons and
 * an author's posts; and the rules under them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * JUnit wraps every test in this rule, so each test sees the same server data, in which the
     * posts run from 101 to 108.
     */
    @Rule
    public final StandIn.Server standIn = new StandIn.Server();

    /**
     * Runs every main-looper task that is due now; tasks posted with a delay stay queued until the
     * looper clock is advanced, as idleFor does.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the gallery from the menu and waits for its tabs and for its saved tab (100 ms). */
    static ViewPager openGallery(PackActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_gallery);
        idle();
        TabLayout tabs = activity.findViewById(R.id.gallery_sliding_tabs);
        // The tabs come from a server reply that arrives on another thread, so one idle may not be
        // enough; waitFor polls until all four exist.
        StandIn.waitFor(() -> tabs.getTabCount() == 4);
        // Advances the looper clock by 200 ms, past the 100 ms delayed selection of the saved tab,
        // so callers find the pager already on its final tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity.findViewById(R.id.gallery_viewpager);
    }

    static GalleryFragment page(ViewPager pager, int tab) {
        // The pager is idled before the adapter is asked for the fragment, so the page has been
        // built by then.
        pager.setCurrentItem(tab);
        idle();
        return (GalleryFragment) ((GalleryPagerAdapter) pager.getAdapter()).getExistingFragment(tab);
    }

    /** Taps a post of a tab's grid, as a person would, and returns the post list it opens. */
    static GalleryPostsFragment tapPost(PackActivity activity, ViewPager pager, int tab, int position) {
        GridView grid = page(pager, tab).getView().findViewById(R.id.gallery_grid);
        // performItemClick runs the grid's item-click listener with a newly built cell, the same
        // path a tap takes, and needs no laid-out children.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        idle();
        // The tap replaces the current screen, so after the idle the activity's current fragment
        // is the post list.
        return (GalleryPostsFragment) activity.getCurrentFragment();
    }

    static void signIn(PackActivity activity, String customer) {
        // The two keys hold the customer token that the gallery then treats as signed in; commit()
        // writes synchronously, so the values are stored before the next screen reads them.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("client", customer).putString("clientToken", customer).commit();
    }

    @Test
    public void galleryShowsTheServersTabsAndPostsAndSignedOutItsFollowingTabOffersSignIn() {
        PackActivity activity = StandIn.launch();
        ViewPager pager = openGallery(activity);
        TabLayout tabs = activity.findViewById(R.id.gallery_sliding_tabs);
        assertEquals("Most liked", tabs.getTabAt(1).getText());
        assertEquals("Your pictures", tabs.getTabAt(3).getText());
        GalleryFragment newest = page(pager, 0);
        // The newest tab keeps the server's order of post ids, and its grid shows all eight posts.
        assertEquals(Arrays.asList("108", "107", "103", "106", "105", "102", "104", "101"), newest.gallery.po);
        assertEquals(8, ((GridView) newest.getView().findViewById(R.id.gallery_grid)).getAdapter().getCount());

        View following = page(pager, 2).getView();
        // Signed out, tab 2 shows its placeholder in place of posts, and its sign-in button leads
        // to ProfileFragment.
        assertEquals(View.VISIBLE, following.findViewById(R.id.gallery_follow_placeholder).getVisibility());
        following.findViewById(R.id.gallery_loginBtn).performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof ProfileFragment);
    }

    @Test
    public void offlineTheGalleryShowsItsErrorAndSendsNoRequest() throws Exception {
        PackActivity activity = StandIn.launch();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection while the server keeps answering,
        // so any request that was sent would show up in the views.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_gallery);
        // the stand-in server, still reachable, would have answered a request by now
        for (int i = 0; i < 50; i++) {
            // Fifty rounds of idle plus a 20 ms sleep give about a second of real time for a reply
            // to land and be handled; the loading view staying visible and the tabs staying GONE
            // show that nothing came back.
            idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gallery_sliding_tabs).getVisibility());
    }

    @Test
    public void tappingAPostListsItsTabsPostsFromThatOneAndBackReturnsToTheTab() {
        PackActivity activity = StandIn.launch();
        ViewPager pager = openGallery(activity);
        // most liked: 105, 101, 107, 104 (Anna's), ...
        GalleryPostsFragment list = tapPost(activity, pager, 1, 3);
        // Worked case: position 3 of the most-liked tab is post 104. The list holds all eight
        // posts of the tab, scrolled so that position 3 is the first visible one, so child 0 is
        // that post, with its owner and like count.
        assertEquals(8, list.gridView.getCount());
        assertEquals(3, list.gridView.getFirstVisiblePosition());
        assertEquals("Anna", ((TextView) list.gridView.getChildAt(0).findViewById(R.id.post_owner)).getText());
        assertEquals("2", ((TextView) list.gridView.getChildAt(0).findViewById(R.id.likes)).getText());

        activity.onBackPressed();
        // Back pops the list, and the 200 ms idle lets the restored pager run its delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The pager is looked up again after back, and the last check requires the cached page's
        // view to sit inside this pager on screen.
        pager = activity.findViewById(R.id.gallery_viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertSame(pager, ((GalleryPagerAdapter) pager.getAdapter()).getExistingFragment(1).getView().getParent());
    }

    @Test
    public void shareOpensThePostZoomedAndItsEmailButtonSendsTheFramedPicture() {
        PackActivity activity = StandIn.launch();
        // Position 1 of the newest tab is post 107 (108, 107, ...), so row 1 of the list it opens
        // is that post, and sharing zooms post 107.
        GalleryPostsFragment list = tapPost(activity, openGallery(activity), 0, 1);
        list.adapter.getView(1, null, list.gridView).findViewById(R.id.shareBtn).performClick();
        idle();
        ZoomImageFragment zoom = (ZoomImageFragment) activity.getCurrentFragment();
        assertEquals("107", zoom.postId);
        // The zoomed view loads the post's full picture from the author's posts folder on the
        // server.
        assertTrue(zoom.serverUrl, zoom.serverUrl.endsWith("/cleo/posts/post107.jpg"));
        ImageView picture = zoom.getView().findViewById(R.id.gallery_detail_zoom_image);
        // Ion sets the bitmap asynchronously, so the test waits until the view holds one before
        // pressing email.
        StandIn.waitFor(() -> Ion.with(picture).getBitmap() != null);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        zoom.getView().findViewById(R.id.zoomEmailBtn).performClick();
        // The started activity is a chooser that carries the send intent in EXTRA_INTENT; that
        // intent's selector has mailto data, which limits the apps offered to mail clients.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", send.getSelector().getData().getScheme());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The saved file's name carries the id of the picture the post was coloured from.
        assertTrue(file.getName(), file.getName().contains("p1-3_1536"));
        // the picture shown (the server's disc) at (50, 50) on white, 868 px square
        Bitmap shown = Ion.with(picture).getBitmap();
        Bitmap framed = BitmapFactory.decodeFile(file.getPath());
        // Worked check: the frame is 868 px wide. Pixel (20, 434) lies in the margin left of x =
        // 50, so it is white. The shown picture's centre, shifted by the (50, 50) offset, falls
        // inside the picture, so it is not white.
        assertEquals(868, framed.getWidth());
        assertEquals(Color.WHITE, framed.getPixel(20, 434));
        assertNotEquals(Color.WHITE, framed.getPixel(50 + shown.getWidth() / 2, 50 + shown.getHeight() / 2));
    }

    @Test
    public void aFittedPictureTallerThanTheZoomViewPansWithTheFingerBeforeAnyPinch() {
        // The view is tested on its own: a 100 x 300 bitmap in a 100 x 200 view that has been
        // measured and laid out exactly.
        ZoomImageView view = new ZoomImageView(StandIn.launch(), null);
        view.setImageBitmap(Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 200);
        float[] values = new float[9];
        long time = SystemClock.uptimeMillis();
        // A down at (50, 100) followed by a move to (50, 110), with no second pointer, is a
        // one-finger drag of 10 px downward.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 50, 110, 0));
        // Worked: fitting a width of 100 into 100 keeps the scale at 1. Centring a height of 300
        // in 200 gives a translation of -(300 - 200) / 2 = -50, and the 10 px drag moves it to
        // -40.
        view.imageMatrix.getValues(values);
        // fitted to the width, its middle shown (-50); dragged 10 px down
        assertEquals(-40f, values[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    public void anAuthorsNameOpensTheirPostsOnly() {
        PackActivity activity = StandIn.launch();
        GalleryPostsFragment list = tapPost(activity, openGallery(activity), 0, 0);
        // Tapping the owner's name on post 108's row opens a new list holding only that author's
        // posts, loaded from the server, in newest-first order, with the author's name in the
        // title.
        list.adapter.getView(0, null, list.gridView).findViewById(R.id.post_owner).performClick();
        idle();
        GalleryPostsFragment author = (GalleryPostsFragment) activity.getCurrentFragment();
        StandIn.waitFor(() -> author.adapter.getCount() == 3);
        assertEquals(Arrays.asList("108", "104", "101"), author.gallery.po);
        assertEquals("Gallery: Anna", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void pagesOfATabAreAddedInTheServersOrderWithTheirAuthors() {
        PackActivity activity = StandIn.launch();
        // These GalleryStore maps are static and outlive a test, so they are cleared; the authors
        // checked below can then only come from this load.
        GalleryStore.authorsByToken.clear();
        GalleryStore.postsByGallery.clear();
        // Gson builds the tab the way a server reply would, with only its id set; id 1 is the
        // most-liked tab.
        Gallery mostLiked = new Gson().fromJson("{id:1}", Gallery.class);
        GalleryAdapter grid = new GalleryAdapter(activity, mostLiked);
        // The count is held in an array so the anonymous observer can change it; each onChanged
        // marks one finished page load.
        int[] loads = {0};
        grid.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        // Page 1 fills po in the server's order and records every author under their token.
        GalleryStore.loadGalleryPage(activity, mostLiked, 1, grid);
        StandIn.waitFor(() -> loads[0] == 1);
        assertEquals(Arrays.asList("105", "101", "107", "104", "106", "102", "108", "103"), mostLiked.po);
        assertEquals("Ben", GalleryStore.authorsByToken.get("ben").text);
        assertEquals("Cleo", GalleryStore.authorsByToken.get("cleo").text);
        // the second page starts at the 101st post: there is none
        GalleryStore.loadGalleryPage(activity, mostLiked, 2, grid);
        StandIn.waitFor(() -> loads[0] == 2);
        // An empty page adds nothing and leaves the eight posts without duplicates, yet it still
        // notifies the adapter, which is why the second wait ends.
        assertEquals(8, mostLiked.po.size());
    }

    @Test
    public void postsOfBlockedUsersAndOthersReportedPostsAreLeftOut() {
        PackActivity activity = StandIn.launch();
        // Signs in as the customer with token "ben", so that customer's own posts count as their
        // own below.
        signIn(activity, "ben");
        CommentReportHelper db = new CommentReportHelper(activity);
        // Blocks author "cleo", whose posts are 107 and 103; the newest tab's eight posts minus
        // those two leave the six that are asserted.
        db.insertBlock(db.getWritableDatabase(), "cleo", "Cleo", null);
        Gallery newest = page(openGallery(activity), 0).gallery;
        assertEquals(Arrays.asList("108", "106", "105", "102", "104", "101"), newest.po);

        // a page with a reported post of Dora's, one of one's own and one of Cleo's
        LatestGallery loaded = new Gson().fromJson("{galleries:[{id:0,po:['201','202','203']}],posts:["
                + "{id:201,customerToken:'dora',b:true},{id:202,customerToken:'ben',b:true},"
                + "{id:203,customerToken:'cleo'}]}", LatestGallery.class);
        // The callback gets a parsed reply directly, with a null error and no request. Worked: 201
        // is reported (b) and belongs to someone else, so it is dropped; 202 is reported but
        // belongs to the signed-in customer, so it is kept; 203 is by the blocked author, so it is
        // dropped. The one survivor is appended after the six, giving seven.
        new GalleryLoadCallback(new ReportService(), newest, activity, null).onCompleted(null, loaded);
        assertEquals(Arrays.asList("108", "106", "105", "102", "104", "101", "202"), newest.po);
    }
}
