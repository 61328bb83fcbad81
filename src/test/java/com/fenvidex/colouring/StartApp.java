package com.fenvidex.colouring;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fenvidex.coloring.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.StandInServer;

/**
 * The app's start under Robolectric, its host: starts the stand-in server, launches
 * PackActivity, waits for its index from the server and writes what the screen
 * shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // the stand-in server on this machine, storage mounted as on a phone
        StandInServer server = StandIn.startServer();
        PackActivity activity = StandIn.launch();
        // a tap on the first category's tab, as a person would
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        View screen = activity.getWindow().getDecorView();
        // The decor view already has its size from setup(); createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // the screen is drawn as a phone's is, frame after frame: the thumbnails load when drawn
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each frame paints over the previous one on the same bitmap, so the file holds only
            // the last.
            screen.draw(new Canvas(bitmap));
            Thread.sleep(100);
        }
        // A relative path, so it is resolved against the test run's working directory.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
        server.stop();
    }
}
