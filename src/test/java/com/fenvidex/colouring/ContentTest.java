/*
 * Robolectric tests of the content the app loads from StandIn.Server: the recommended list,
 * keyword search and its suggestions, server addresses without Play services, search errors, the
 * help page and the refresh of the content index. Some results are not ready after idling the main
 * looper, so tests poll with StandIn.waitFor, and the cache and message checks call LatestCallback
 * directly.
 */
package com.fenvidex.colouring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.server.rest.data.Latest;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import app.gallery.ImageCache;
import app.gallery.PictureLibrary;
import app.ui.CategoryFragment;
import app.ui.HelpFragment;
import app.ui.HomeFragment;
import app.ui.LatestCallback;
import app.ui.SearchFragment;
import app.ui.StoreLinks;

/**
 * The content from the server: index refresh, Recommended tab, search and help.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @Rule
    public final StandIn.Server standIn = new StandIn.Server();

    @Test
    public void recommendedTabTakesTwoNewServerPicksAheadOfTheDefaultList() throws Exception {
        PackActivity activity = StandIn.launch();
        // Waits until the server's picks have reached the static list, which happens some time
        // after launch.
        StandIn.waitFor(() -> PictureLibrary.recommendedCategory.po.get(0).equals("p1-4_1536"));
        // the server's first two picks that are not shown yet, in WeightedKey order, each put in
        // front; the last two of the default list drop out
        assertEquals(Arrays.asList("p1-4_1536", "p4-1_1536", "p0-2_1536", "p18-1_1536", "p6-0_1536", "p56_2_1536"),
                PictureLibrary.recommendedCategory.po);
        CategoryFragment page = (CategoryFragment) activity.homeFragment.pagerAdapter.getCachedFragment(0);
        // The first home page's grid shows all six entries of the new list.
        assertEquals(6, ((GridView) page.getView().findViewById(R.id.category_grid)).getAdapter().getCount());
        // The \A delimiter makes the scanner return the whole file as one token.
        String weightings = new Scanner(activity.openFileInput("weightings")).useDelimiter("\\A").next();
        // The weightings file records 1 for these two keys; on failure the message is the file's
        // content.
        assertTrue(weightings, weightings.contains("\"p3-0_1536\":1") && weightings.contains("\"p16-3_1536\":1"));
    }

    @Test
    public void typedWordListsTheMatchingPicturesAndASuggestionSearchesTheWholeKeyword() {
        PackActivity activity = StandIn.launch();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        shadowOf(Looper.getMainLooper()).idle();
        AutoCompleteTextView text = activity.findViewById(R.id.search_text);
        text.setText("car");
        // Lets the work scheduled by typing run before the results are polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StandIn.waitFor(() -> SearchFragment.selectedCategory.po.size() == 2);
        assertEquals(Arrays.asList("p4-1_1536", "p4-2_1536"), SearchFragment.selectedCategory.po);
        assertEquals(2, ((GridView) activity.findViewById(R.id.search_grid)).getAdapter().getCount());
        // The dropdown offers whole keywords; for "car" item 1 is carriage.
        assertEquals("carriage", text.getAdapter().getItem(1));

        // Choosing suggestion 0 searches its whole keyword, which matches only the first picture.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        StandIn.waitFor(() -> SearchFragment.selectedCategory.po.size() == 1);
        assertEquals(Collections.singletonList("p4-1_1536"), SearchFragment.selectedCategory.po);

        // "owe" suggests flower and tower; the dropdown narrowed to "tow" has tower first
        text.setText("owe");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StandIn.waitFor(() -> text.getAdapter().getCount() == 2 && "tower".equals(text.getAdapter().getItem(1)));
        ((ArrayAdapter<?>) text.getAdapter()).getFilter().filter("tow");
        StandIn.waitFor(() -> text.getAdapter().getCount() == 1);
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        StandIn.waitFor(() -> SearchFragment.selectedCategory.po.size() == 1);
        assertEquals(Collections.singletonList("p56_2_1536"), SearchFragment.selectedCategory.po);
    }

    @Test
    public void withoutPlayServicesTheServersAddressesKeepHttps() {
        Context context = RuntimeEnvironment.getApplication();
        ImageCache.playServicesMissing = true; // the answer on a device without Play services
        // Static fields, set before the constructor runs so its handling of https addresses is
        // what gets checked.
        ImageCache.baseUrl = ImageCache.imageUrl = "https://pic.example";
        ImageCache.galleryUrl = "https://gallery.example/";
        new ImageCache(context);
        assertEquals("https://pic.example", ImageCache.baseUrl);
        assertEquals("https://pic.example", ImageCache.imageUrl);
        assertEquals("https://gallery.example/", ImageCache.getGalleryUrl(context));
        // Reset because the field is static and would otherwise stay set for later tests.
        ImageCache.playServicesMissing = null;
    }

    @Test
    public void failedSearchTellsOfTheMissingNetworkOnlyWhenOffline() throws Exception {
        PackActivity activity = StandIn.launch();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        // the refresh's snackbar has gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Stopping the server makes the next search fail with a refused connection while the
        // device still reports a network.
        standIn.server.stop();
        AutoCompleteTextView text = activity.findViewById(R.id.search_text);
        text.setText("cat");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the refused connection has been answered
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // With a network present, the failure shows no snackbar.
        assertNull(activity.findViewById(R.id.snackbar_text));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the next failure names the
        // missing network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        text.setText("dog");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StandIn.waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("No network connection", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void helpShowsThePageAtItsAnchorAndLeadsToTheDeveloperPage() throws Exception {
        PackActivity activity = StandIn.launch();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        shadowOf(Looper.getMainLooper()).idle();
        HelpFragment help = (HelpFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // The help page is the bundled asset, loaded into the fragment's WebView.
        assertEquals("file:///android_asset/help.html", shadowOf(help.webView).getLastLoadedUrl());
        // The asset must contain the terms anchor that the terms screen jumps to.
        assertTrue(new Scanner(activity.getAssets().open("help.html")).useDelimiter("\\A").next().contains("id=\"terms\""));

        help.moreGamesButton.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreLinks.developerPageUri, store.getData());
        // The intent is aimed at the store app's package, so the developer page opens there.
        assertEquals("com.android.vending", store.getPackage());

        // the toolbar's up button goes back to the home screen
        help.onClick(activity.topToolbar);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        // Five tabs show that the home screen's tab bar was rebuilt.
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabCount());

        // The terms screen loads the same help asset at its #terms anchor.
        activity.navigateTo(PackActivity.SCREEN_TERMS, false);
        shadowOf(Looper.getMainLooper()).idle();
        help = (HelpFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        assertEquals("file:///android_asset/help.html#terms", shadowOf(help.webView).getLastLoadedUrl());
    }

    @Test
    public void refreshClearsTheCacheAndShowsTheMessageOncePerKeyAndFallsBackWithoutAResult() throws Throwable {
        PackActivity activity = StandIn.launch();
        Latest loaded = activity.latest;
        // The cache and message keys are set on the loaded index itself, so the callback sees an
        // index asking for both.
        loaded.clearCache = true;
        loaded.clearCacheKey = "spring";
        loaded.customerMessageKey = "hello";
        loaded.setCustomerMessage(Collections.singletonMap("en", "Hello colourers"));
        LatestCallback callback = new LatestCallback(activity, activity.latest, activity, activity);
        // A file in the image cache, used to see whether the cache was cleared.
        File cached = new File(ImageCache.getAlbumFilePath(activity, "p0_2_1536_BASE"));

        assertTrue(cached.createNewFile());
        // A result with no error and new keys: the cache is cleared and the message shown.
        callback.onCompleted(null, loaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello colourers", shadowOf(message).getMessage().toString());

        assertTrue(cached.createNewFile());
        // The same keys again: the file survives and no second dialog appears, so each key acts
        // only once.
        callback.onCompleted(null, loaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cached.exists());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // without a result the saved copy is used, and without one the bundled copy
        assertTrue(activity.deleteFile(PackActivity.LATEST_FILE));
        callback.onCompleted(new Exception("unreachable"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", activity.latest.getVersion());
        // The failed refresh also tells the user the server can't be reached.
        assertEquals("The server can't be reached", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }
}
