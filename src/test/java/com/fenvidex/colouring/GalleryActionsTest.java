package com.fenvidex.colouring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.gallery.BlockUserDialog;
import com.fenvidex.colouring.gallery.BlockedUsersDialog;
import com.fenvidex.colouring.gallery.CommentReportHelper;
import com.fenvidex.colouring.gallery.CommentsFragment;
import com.fenvidex.colouring.gallery.FollowersCallback;
import com.fenvidex.colouring.gallery.GalleryPostsFragment;
import com.fenvidex.colouring.gallery.ReportDialog;
import com.fenvidex.colouring.gallery.ReportDialogFragment;
import com.fenvidex.colouring.gallery.ReportService;
import com.fenvidex.colouring.server.rest.data.Followers;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gallery.GalleryStore;
import app.gallery.ImageCache;
import app.ui.ConfirmDialog;

/**
 * A post's actions against the stand-in server: like, follow, comment, report, block, unpublish;
 * and the rules under them (sign-in, the edit window, one report a picture).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActionsTest {

    @Rule
    public final StandIn.Server standIn = new StandIn.Server();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in as the customer, opens the gallery and taps the newest post: 108, 107, 103, 106, 105, 102, 104, 101. */
    private static GalleryPostsFragment openNewest(PackActivity activity, String customer) {
        // A null customer leaves the app signed out, which is how the signed-out test reaches the
        // posts.
        if (customer != null) {
            GalleryTest.signIn(activity, customer);
        }
        return GalleryTest.tapPost(activity, GalleryTest.openGallery(activity), 0, 0);
    }

    private static View row(GalleryPostsFragment list, int position) {
        // Builds a row from the adapter instead of finding a child of the grid, so any position
        // can be used whether or not it is laid out on screen.
        return list.adapter.getView(position, null, list.gridView);
    }

    private static void tap(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    /** The dialog of this type that shows last, or null. */
    private static <T> T dialog(PackActivity activity, Class<T> type) {
        // found is overwritten on every match, so the last matching fragment in the manager's list
        // wins; it stays null when there is no match.
        T found = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found = type.cast(f);
            }
        }
        return found;
    }

    private static String snackbar(PackActivity activity) {
        // Advances the clock a second so the snackbar has appeared before its text view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    /** The server's JSON answer to a GET of this API path. */
    private static JsonObject server(String path) {
        // Builds the URL from ImageCache.baseUrl and the API prefix; an IOException is rethrown
        // unchecked so the helper can be called inside waitFor lambdas.
        try (Reader in = new InputStreamReader(new URL(ImageCache.baseUrl + "/colouring/api/2.0/" + path).openStream(),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<String> serverComments(int postId) {
        List<String> texts = new ArrayList<>();
        // Collects the comments' texts in the order the server returns them.
        for (JsonElement c : server("comments/" + postId).getAsJsonArray("comments")) {
            texts.add(c.getAsJsonObject().get("text").getAsString());
        }
        return texts;
    }

    private static JsonObject serverPost(int postId) {
        return server("comments/" + postId).getAsJsonObject("post");
    }

    /** Taps a post's comments button and waits for its thread; returns the texts shown. */
    private static List<String> openComments(PackActivity activity, GalleryPostsFragment list, int position, int count) {
        // count is the number of comments expected; the wait holds until the thread's adapter has
        // exactly that many before the texts are read.
        tap(row(list, position), R.id.commentsBtn);
        ListView thread = activity.getCurrentFragment().getView().findViewById(R.id.comments_listview);
        StandIn.waitFor(() -> thread.getAdapter().getCount() == count);
        return shown(thread);
    }

    private static List<String> shown(ListView thread) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < thread.getAdapter().getCount(); i++) {
            texts.add(((TextView) thread.getAdapter().getView(i, null, thread).findViewById(R.id.comment_text)).getText().toString());
        }
        return texts;
    }

    /** Types into the open comment dialog and taps OK. */
    private static void writeComment(String text) {
        // The comment editor is the latest dialog Robolectric recorded; its positive button
        // submits the text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.commentEditText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void confirm(PackActivity activity) {
        // Taps OK on the last ConfirmDialog the fragment manager holds.
        tap(dialog(activity, ConfirmDialog.class).getView(), R.id.okBtn);
    }

    @Test
    public void likeAndUnlikeChangeTheCountOnTheServerAndTheScreen() {
        PackActivity activity = StandIn.launch();
        // Row 6 is post 104 in the newest-first order given above openNewest; it starts with 2
        // likes.
        View post104 = row(openNewest(activity, "dora"), 6);
        TextView likes = post104.findViewById(R.id.likes);
        assertEquals("2 likes", likes.getText().toString());

        tap(post104, R.id.likeBtn);
        // The count on screen changes only after the server answers; the server's count and dora's
        // local liked flag are checked afterwards.
        StandIn.waitFor(() -> "3 likes".equals(likes.getText().toString()));
        assertEquals(3, serverPost(104).get("likes").getAsInt());
        CommentReportHelper db = new CommentReportHelper(activity);
        assertTrue(db.isLiked(db.getReadableDatabase(), "dora", 104));

        tap(post104, R.id.likeBtn);
        StandIn.waitFor(() -> "2 likes".equals(likes.getText().toString()));
        assertEquals(2, serverPost(104).get("likes").getAsInt());
        assertFalse(db.isLiked(db.getReadableDatabase(), "dora", 104));

        // two taps before the first answer both send ADD: the like stays, as on the server
        post104.findViewById(R.id.likeBtn).performClick();
        // No idle runs between the two clicks; waiting until Ion has no pending requests ensures
        // both answers are in before likes are expected at 3, one more than the 2 left by the
        // unlike.
        post104.findViewById(R.id.likeBtn).performClick();
        StandIn.waitFor(() -> Ion.getDefault(activity).getPendingRequestCount(activity) == 0);
        assertEquals(3, serverPost(104).get("likes").getAsInt());
        assertEquals("3 likes", likes.getText().toString());
        assertTrue(db.isLiked(db.getReadableDatabase(), "dora", 104));
    }

    @Test
    public void followingAnAuthorFillsTheFollowingTabAndTheServersFollowsAreAllKeptAtSignIn() {
        PackActivity activity = StandIn.launch();
        GalleryPostsFragment list = openNewest(activity, "dora");
        // Before the follow, the following tab holds 5 posts; following ben adds 105 and 102,
        // which take their places in newest-first order.
        StandIn.waitFor(() -> GalleryStore.firstDynamicGallery != null && GalleryStore.firstDynamicGallery.po.size() == 5);
        View post105 = row(list, 4);
        tap(post105, R.id.followBtn);
        StandIn.waitFor(() -> GalleryStore.firstDynamicGallery.po.equals(Arrays.asList("108", "107", "103", "105", "102", "104", "101")));
        CommentReportHelper db = new CommentReportHelper(activity);
        assertTrue(db.isFollowing(db.getReadableDatabase(), "dora", "ben"));

        // signing in on a new phone stores all three of the server's follows
        db.getWritableDatabase().delete("followers", null, null);
        Followers follows = new Gson().fromJson(server("gallery/followers/dora/"), Followers.class);
        new FollowersCallback(new ReportService(), activity).onCompleted(null, follows);
        for (String author : new String[]{"anna", "ben", "cleo"}) {
            assertTrue(author, db.isFollowing(db.getReadableDatabase(), "dora", author));
        }

        // Tapping follow again unfollows: the tab drops back to 5 posts and the local follow is
        // gone.
        tap(post105, R.id.followBtn);
        StandIn.waitFor(() -> GalleryStore.firstDynamicGallery.po.size() == 5);
        assertFalse(db.isFollowing(db.getReadableDatabase(), "dora", "ben"));
    }

    @Test
    public void addingEditingAndDeletingCommentsShowsInTheThreadWithinTheTenMinuteEditWindow() {
        PackActivity activity = StandIn.launch();
        GalleryPostsFragment list = openNewest(activity, "anna");
        // Row 4 is post 105, which starts with two comments.
        assertEquals(Arrays.asList("Red racer", "Great car"), openComments(activity, list, 4, 2));
        CommentsFragment comments = (CommentsFragment) activity.getCurrentFragment();
        ListView thread = comments.getView().findViewById(R.id.comments_listview);

        // The new comment shows in the thread at once, before the server is polled for it.
        tap(comments.getView(), R.id.fab);
        writeComment("Vroom");
        assertEquals(Arrays.asList("Red racer", "Great car", "Vroom"), shown(thread));
        StandIn.waitFor(() -> serverComments(105).contains("Vroom"));

        // one's own new comment is edited; one older than ten minutes can only be deleted
        tap(thread.getAdapter().getView(2, null, thread), R.id.comment_edit_button);
        writeComment("Vroom vroom");
        StandIn.waitFor(() -> serverComments(105).equals(Arrays.asList("Red racer", "Great car", "Vroom vroom")));
        // The older comment at index 1 gets a ConfirmDialog from the same button, and confirming
        // deletes it on the server.
        tap(thread.getAdapter().getView(1, null, thread), R.id.comment_edit_button);
        confirm(activity);
        StandIn.waitFor(() -> serverComments(105).equals(Arrays.asList("Red racer", "Vroom vroom")));

        activity.onBackPressed();
        idle();
        list = (GalleryPostsFragment) activity.getCurrentFragment();
        // Going back and opening the thread again shows the server's state: the deleted comment
        // stays gone and the edit stays.
        assertEquals(Arrays.asList("Red racer", "Vroom vroom"), openComments(activity, list, 4, 2));

        // comments left through the menu: a post tapped next opens at itself, not at the commented one
        list = GalleryTest.tapPost(activity, GalleryTest.openGallery(activity), 0, 2);
        assertEquals(2, list.gridView.getFirstVisiblePosition());
    }

    @Test
    public void eachReportKindReachesTheServerAPictureIsReportedOnceAndACommentsAuthorCanBeBlocked() {
        PackActivity activity = StandIn.launch();
        GalleryPostsFragment list = openNewest(activity, "ben");
        int[] buttons = {R.id.reportUser, R.id.duplicate, R.id.abuse};
        // buttons and posts pair by index: rows 0 to 2 are posts 108, 107 and 103, and each is
        // reported with a different kind. Every report must mark the post as reported locally and
        // set "b" on the server's post.
        int[] posts = {108, 107, 103};
        CommentReportHelper db = new CommentReportHelper(activity);
        for (int i = 0; i < 3; i++) {
            int post = posts[i];
            tap(row(list, i), R.id.reportBtn);
            tap(dialog(activity, ReportDialogFragment.class).getView(), buttons[i]);
            confirm(activity);
            StandIn.waitFor(() -> db.isReported(db.getReadableDatabase(), post));
            assertTrue(serverPost(post).get("b").getAsBoolean());
        }
        // A second report of row 0 opens no ConfirmDialog and only shows the snackbar.
        tap(row(list, 0), R.id.reportBtn);
        tap(dialog(activity, ReportDialogFragment.class).getView(), R.id.abuse);
        assertNull(dialog(activity, ConfirmDialog.class));
        assertEquals("You have reported this picture", snackbar(activity));

        // a comment: Dora's on Anna's 101
        openComments(activity, list, 7, 3);
        ListView thread = activity.getCurrentFragment().getView().findViewById(R.id.comments_listview);
        tap(thread.getAdapter().getView(2, null, thread), R.id.comment_flag);
        tap(dialog(activity, ReportDialog.class).getView(), R.id.abuse);
        // Polls the server until the third comment's "banned" flag is true.
        StandIn.waitFor(() -> server("comments/101").getAsJsonArray("comments").get(2).getAsJsonObject().get("banned").getAsBoolean());
        // the same dialog blocks the comment's author
        tap(thread.getAdapter().getView(2, null, thread), R.id.comment_flag);
        tap(dialog(activity, ReportDialog.class).getView(), R.id.blockUserFromComment);
        tap(dialog(activity, BlockUserDialog.class).getView(), R.id.blockUser);
        confirm(activity);
        assertTrue(db.isBlocked(db.getReadableDatabase(), "dora"));
    }

    @Test
    public void blockingHidesTheAuthorsPostsAndCommentsAndUnblockingShowsThemAgain() throws ReflectiveOperationException {
        PackActivity activity = StandIn.launch();
        GalleryPostsFragment list = openNewest(activity, "anna");
        // Row 1 is post 107; blocking goes through BlockUserDialog and then a ConfirmDialog.
        tap(row(list, 1), R.id.blockBtn);
        tap(dialog(activity, BlockUserDialog.class).getView(), R.id.blockUser);
        confirm(activity);
        // Cleo's posts leave Anna's following tab on the server
        StandIn.waitFor(() -> !server("gallery/latest/followers/anna/0/100").toString().contains("\"107\""));

        activity.onBackPressed();
        idle();
        ViewPager pager = activity.findViewById(R.id.gallery_viewpager);
        // Back on the tabs, page 0 lacks 107 and 103, leaving six posts in newest-first order.
        assertEquals(Arrays.asList("108", "106", "105", "102", "104", "101"), GalleryTest.page(pager, 0).gallery.po);
        list = GalleryTest.tapPost(activity, pager, 0, 0);
        // The blocked author's comment is hidden, so only one of the post's two comments shows.
        assertEquals(Arrays.asList("A rose for June"), openComments(activity, list, 4, 1));

        activity.onBackPressed();
        idle();
        list = (GalleryPostsFragment) activity.getCurrentFragment();
        tap(row(list, 1), R.id.blockBtn);
        tap(dialog(activity, BlockUserDialog.class).getView(), R.id.viewBlockedUsers);
        ListView blocked = (ListView) dialog(activity, BlockedUsersDialog.class).getView();
        // Ticking the first blocked user's checkbox unblocks them: post 107 returns to the
        // server's following feed and both comments show again.
        tap(blocked.getAdapter().getView(0, null, blocked), R.id.blocked_user_checkbox);
        StandIn.waitFor(() -> server("gallery/latest/followers/anna/0/100").toString().contains("\"107\""));
        assertEquals(Arrays.asList("A rose for June", "Beautiful"), openComments(activity, list, 4, 2));

        // pulling the tab down loads it again
        for (int screens = 0; screens < 2; screens++) {
            activity.onBackPressed();
            idle();
        }
        View tab = GalleryTest.page(activity.findViewById(R.id.gallery_viewpager), 0).getView();
        // SwipeRefreshLayout keeps its listener in the private mListener field, so reflection
        // fetches it and calls onRefresh directly, as a pull-down would, and the tab must reload
        // all 8 posts.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(tab.findViewById(R.id.swiperefresh))).onRefresh();
        StandIn.waitFor(() -> GalleryTest.page(activity.findViewById(R.id.gallery_viewpager), 0).gallery.po.size() == 8);
    }

    @Test
    public void unpublishingRemovesThePostFromTheServerAndYourPictures() {
        PackActivity activity = StandIn.launch();
        GalleryPostsFragment list = openNewest(activity, "anna");
        // secondDynamicGallery holds 3 posts before the unpublish and only 104 and 101 after it.
        StandIn.waitFor(() -> GalleryStore.secondDynamicGallery != null && GalleryStore.secondDynamicGallery.po.size() == 3);
        View post108 = row(list, 0);
        // Only the signed-in author's own post shows the unpublish button: row 0 shows it and row
        // 1 does not.
        assertEquals(View.VISIBLE, post108.findViewById(R.id.unpublishBtn).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.unpublishBtn).getVisibility());

        tap(post108, R.id.unpublishBtn);
        confirm(activity);
        StandIn.waitFor(() -> GalleryStore.secondDynamicGallery.po.equals(Arrays.asList("104", "101")));
        // The server's latest list must no longer contain post 108.
        assertFalse(server("gallery/latest/0/100").toString().contains("\"108\""));
    }

    @Test
    public void signedOutTheActionsAskToSignIn() {
        PackActivity activity = StandIn.launch();
        GalleryPostsFragment list = openNewest(activity, null);
        View post = row(list, 0);
        // Signed out, each action only shows its snackbar. For a report the kind can still be
        // chosen, but no ConfirmDialog follows.
        tap(post, R.id.likeBtn);
        assertEquals("Sign in to like pictures", snackbar(activity));
        tap(post, R.id.followBtn);
        assertEquals("Sign in to follow artists", snackbar(activity));
        tap(post, R.id.reportBtn);
        tap(dialog(activity, ReportDialogFragment.class).getView(), R.id.reportUser);
        assertNull(dialog(activity, ConfirmDialog.class));
        assertEquals("Sign in to report a picture", snackbar(activity));
        // Post 108 has one comment, and its thread opens even when signed out; only the comment
        // button asks to sign in.
        openComments(activity, list, 0, 1);
        tap(activity.getCurrentFragment().getView(), R.id.fab);
        assertEquals("Sign in to comment", snackbar(activity));
        // The like was never sent: post 108 still has no likes on the server.
        assertEquals(0, serverPost(108).get("likes").getAsInt());
    }
}
