/*
 * Shared Robolectric set-up: startServer mounts storage, clears the static album folders and
 * points ImageCache's three URLs at a freshly started StandInServer. The Server rule runs that
 * before each test and stops the server after it. launch builds PackActivity and spins the main
 * looper until the index reports version "2". tapAnimal and waitFor drive the UI through that same
 * looper, so the server must already be running when launch is called.
 */
package com.fenvidex.colouring;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.fenvidex.coloring.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.gallery.ImageCache;
import app.ui.CategoryPageFragment;
import app.ui.CategoryPagerAdapter;
import server.StandInServer;

/**
 * Starts the app as a phone would run it: storage mounted, ImageCache pointed at the stand-in
 * server on this machine.
 */
final class StandIn {

    private StandIn() {
    }

    /** Runs the stand-in server around each test. */
    static final class Server extends ExternalResource {
        StandInServer server;

        @Override
        protected void before() throws IOException {
            server = startServer();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    static StandInServer startServer() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the album folder is kept in statics; each test has its own files
        ImageCache.albumDirectory = null;
        PictureFiles.albumDirectory = null;
        // Every URL below is read from the started server rather than built from a fixed port.
        StandInServer server = StandInServer.start(0);
        ImageCache.baseUrl = server.url();
        ImageCache.imageUrl = server.url();
        ImageCache.galleryUrl = server.url() + "/";
        return server;
    }

    /** Launches PackActivity and waits until it has refreshed its index from the server. */
    static PackActivity launch() {
        PackActivity activity = Robolectric.buildActivity(PackActivity.class).setup().get();
        // Polls through waitFor and fails after roughly ten seconds if the version never becomes
        // "2"; comparing against the literal also copes with a null version.
        waitFor(() -> "2".equals(activity.latest.getVersion()));
        return activity;
    }

    /** Taps the picture at this position of the Animals tab, as a person would. */
    static void tapAnimal(PackActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Index 1 is the Animals page; the pager builds that page's fragment only once the looper
        // has idled.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The page has to exist by now, which is why the idle above is needed; the casts assume
        // the adapter and page are the app's own types.
        CategoryPageFragment page = (CategoryPageFragment) ((CategoryPagerAdapter) pager.getAdapter()).getCachedFragment(1);
        GridView grid = page.getView().findViewById(R.id.category_grid);
        // getView builds a fresh item view for the position, and performItemClick passes it to the
        // grid's item-click listener as a tap would, with id 0; the idle below then runs whatever
        // the click posted.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive on it. */
    static void waitFor(BooleanSupplier condition) {
        // 500 rounds of one idle plus a 20 ms sleep come to about ten seconds before fail; the
        // sleep gives work off the main thread, such as server requests, time to post its results.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling instead of giving up early.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }
}
