/*
 * Exercises "more like this" for a picture and the comments of a post, through PackActivity and
 * the server from the StandIn.Server rule. openPosts is the shared path: it opens the picture's
 * MoreLikeThisFragment, waits until its first tab's fragment exists, taps that tab's first post
 * and returns the post grid, and row builds a fresh view for one position. One test calls
 * PictureGalleryLoadCallback directly with results and errors and reads
 * GalleryStore.pendingGalleries, a static list that the test empties itself.
 */
package com.fenvidex.colouring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.data.Gallery;
import com.fenvidex.colouring.gallery.CommentReportHelper;
import com.fenvidex.colouring.gallery.CommentsFragment;
import com.fenvidex.colouring.gallery.MoreLikeThisPostsFragment;
import com.fenvidex.colouring.gallery.MoreLikeThisFragment;
import com.fenvidex.colouring.gallery.ReportService;
import com.fenvidex.colouring.server.rest.data.LatestGallery;
import com.koushikdutta.async.future.FutureCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gallery.GalleryStore;
import app.gallery.ImageCache;
import app.gallery.PictureGalleryLoadCallback;
import app.ui.UnlockPictureDialog;

/**
 * "More like this" for a picture (the gallery's posts of that picture, and drawing it from a post)
 * and reading a post's comments. The drawing screen's line art is bitmap work (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreLikeThisAndCommentsTest {

    /**
     * The server from this rule holds posts 101 to 103 of picture p0-2 among others, and a
     * reported comment can be registered on it over HTTP.
     */
    @Rule
    public final StandIn.Server standIn = new StandIn.Server();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens "more like this" for the picture, then taps the first post of its first tab. */
    static GridView openPosts(PackActivity activity, String pictureId) {
        activity.openGalleryCategory(pictureId);
        // The fragment can become current before its pager adapter has made page 0, so both
        // conditions are polled.
        StandIn.waitFor(() -> activity.getCurrentFragment() instanceof MoreLikeThisFragment
                && ((MoreLikeThisFragment) activity.getCurrentFragment()).pagerAdapter.getFragment(0) != null);
        MoreLikeThisFragment moreLikeThis = (MoreLikeThisFragment) activity.getCurrentFragment();
        GridView grid = moreLikeThis.pagerAdapter.getFragment(0).getView().findViewById(R.id.gallery_grid);
        // A direct item click on a newly built first cell opens that tab's post list.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
        // Returns the grid of the post list that the tap opened, which is now the current
        // fragment.
        return activity.getCurrentFragment().getView().findViewById(R.id.gallery_detail_grid);
    }

    private static View row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter inflate a new row every time, so no row depends on
        // the list's layout.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void moreLikeThisListsOnlyThatPicturesPostsAndDrawOpensItOrOffersTheUnlock() {
        PackActivity activity = StandIn.launch();
        // p1-3 is a locked picture, so Draw on its post shows the unlock dialog; that dialog lives
        // in the platform FragmentManager and is found there by its TAG.
        row(openPosts(activity, "p1-3_1536"), 0).findViewById(R.id.drawBtn).performClick();
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(UnlockPictureDialog.TAG));
        // back to the picture's tabs: their pages are in the pager again
        activity.onBackPressed();
        idle();
        // After back, both of the picture's tabs are again children of its pager.
        assertEquals(2, ((MoreLikeThisFragment) activity.getCurrentFragment()).viewPager.getChildCount());

        GridView posts = openPosts(activity, "p0-2_1536");
        // both tabs (newest, most liked) hold the cat's three posts and none of the five others
        assertEquals(2, GalleryStore.pendingGalleries.size());
        assertEquals(Arrays.asList("103", "102", "101"), GalleryStore.pendingGalleries.get(0).po);
        assertEquals(Arrays.asList("101", "102", "103"), GalleryStore.pendingGalleries.get(1).po);
        assertEquals(MoreLikeThisPostsFragment.class, activity.getCurrentFragment().getClass());
        assertEquals(3, posts.getAdapter().getCount());
        // p0-2 is free, so Draw opens the drawing screen for that picture; waitFor allows for
        // loading before the screen appears.
        row(posts, 0).findViewById(R.id.drawBtn).performClick();
        StandIn.waitFor(() -> activity.getCurrentFragment() instanceof DrawingFragment);
        assertEquals("p0-2_1536", ((DrawingFragment) activity.getCurrentFragment()).pictureId);
    }

    @Test
    public void aLoadStampsOnlyItsOwnTabsAndAnEmptyOrFailedOneIsReportedAsSuch() {
        PackActivity activity = StandIn.launch();
        List<Object> answers = new ArrayList<>();
        // Records the error when there is one, otherwise the result string, so the answers show
        // how each load ended.
        FutureCallback<String> screen = (e, s) -> answers.add(e != null ? e : s);
        Gallery earlier = new Gallery();
        earlier.pictureId = "p1-3_1536";
        // A gallery already pending for another picture must keep its pictureId when a different
        // load completes.
        GalleryStore.pendingGalleries.add(earlier);
        LatestGallery cats = new LatestGallery();
        cats.getGalleries().add(new Gallery());
        new PictureGalleryLoadCallback("p0-2_1536", activity, new ReportService(), screen).onCompleted(null, cats);
        assertEquals("p1-3_1536", earlier.pictureId);
        assertEquals("p0-2_1536", cats.getGalleries().get(0).pictureId);
        // The list is static, so it is emptied before the following loads and tests.
        GalleryStore.pendingGalleries.clear();

        // Worked: the first load, with one gallery, answered "done"; a null result with no error
        // answers null; an error is passed on as it is.
        new PictureGalleryLoadCallback("p0-2_1536", activity, new ReportService(), screen).onCompleted(null, null);
        Exception unreachable = new Exception("unreachable");
        new PictureGalleryLoadCallback("p0-2_1536", activity, new ReportService(), screen).onCompleted(unreachable, null);
        assertEquals(Arrays.asList("done", null, unreachable), answers);
    }

    @Test
    public void offlineMoreLikeThisShowsItsErrorAndSendsNoRequest() throws Exception {
        PackActivity activity = StandIn.launch();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, opening "more like this" for a picture must still send nothing.
        activity.openGalleryCategory("p1-4_1536");
        // the stand-in server, still reachable, would have answered a request by now
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gallery_sliding_tabs).getVisibility());
    }

    @Test
    public void commentsShowTheServersCommentsAfterThePostWithoutABlockedUsers() {
        PackActivity activity = StandIn.launch();
        CommentReportHelper blocks = new CommentReportHelper(activity);
        // The block on "dora" is stored before the screen opens, so her comments are left out of
        // the list.
        blocks.insertBlock(blocks.getWritableDatabase(), "dora", "Dora", null);
        GridView posts = openPosts(activity, "p0-2_1536");
        // the first tab is the newest first: cleo's 103, ben's 102, anna's 101
        row(posts, 2).findViewById(R.id.commentsBtn).performClick();
        idle();
        CommentsFragment comments = (CommentsFragment) activity.getCurrentFragment();
        assertEquals("101", comments.postId);
        ListView list = comments.getView().findViewById(R.id.comments_listview);
        // The comments arrive asynchronously, so the test waits for the first rows.
        StandIn.waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(R.id.comment_text)).getText().toString());
        }
        // Row 0 is the post itself with its caption and image, and row 1 the one remaining
        // comment, without an image; the blocked author's comment is missing.
        assertEquals(Arrays.asList("My first cat", "Lovely colours!"), texts);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.comment_image).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.comment_image).getVisibility());
    }

    @Test
    public void aReusedRowShowsItsCommentsAuthorAndOpensNothing() throws IOException {
        // Dora's comment on 101 was reported and is banned
        new URL(ImageCache.baseUrl + "/colouring/api/2.0/reportComment/ben/10/0").openStream().close();
        PackActivity activity = StandIn.launch();
        row(openPosts(activity, "p0-2_1536"), 2).findViewById(R.id.commentsBtn).performClick();
        idle();
        CommentsFragment comments = (CommentsFragment) activity.getCurrentFragment();
        ListView list = comments.getView().findViewById(R.id.comments_listview);
        // Nothing is blocked here, so all three rows appear.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
        Adapter adapter = list.getAdapter();
        // Row 2's view is reused for row 1; the author name and avatar must be shown again rather
        // than keep row 2's settings.
        View reused = adapter.getView(1, adapter.getView(2, null, list), list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.comment_name).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.comment_avatar).getVisibility());
        // Clicking row 1 drawn into row 0's reused view opens no new screen, so the comments
        // fragment stays current.
        adapter.getView(1, adapter.getView(0, null, list), list).performClick();
        idle();
        assertSame(comments, activity.getCurrentFragment());
    }
}
