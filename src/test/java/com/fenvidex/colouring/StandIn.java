package com.fenvidex.colouring;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.gallery.ImageCache;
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
        // the album folder is kept in a static; each test has its own files
        ImageCache.albumDirectory = null;
        StandInServer server = StandInServer.start(0);
        ImageCache.baseUrl = server.url();
        ImageCache.imageUrl = server.url();
        ImageCache.galleryUrl = server.url() + "/";
        return server;
    }

    /** Launches PackActivity and waits until it has refreshed its index from the server. */
    static PackActivity launch() {
        PackActivity activity = Robolectric.buildActivity(PackActivity.class).setup().get();
        waitFor(() -> "2".equals(activity.latest.getVersion()));
        return activity;
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive on it. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }
}
