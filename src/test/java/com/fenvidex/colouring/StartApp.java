package com.fenvidex.colouring;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.fenvidex.coloring.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host: launches PackActivity and writes what the screen
 * shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // the device's storage is there, as on a phone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackActivity activity = Robolectric.buildActivity(PackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // a tap on the first category's tab, as a person would
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
    }
}
