/*
 * Tests the share screen for an artwork saved through the drawing screen. shareFilledCat fills and
 * saves the free cat, navigates to screen 5 with its picture id and file, and waits for the
 * artwork to load; PublishTest reuses it. share taps one button and returns the intent it starts
 * once the export is written, and exported checks that the intent's stream file exists in
 * Pictures/Colouring with the expected name prefix. The last test drives the export task directly
 * against line art that the server does not serve.
 */
package com.fenvidex.colouring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.data.Picture;
import com.fenvidex.colouring.gallery.PictureExportTask;
import com.fenvidex.colouring.gallery.GenericShareCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.gallery.ImageCache;
import app.gallery.PictureLibrary;

/**
 * The share screen (5) for a saved artwork: each button exports the framed picture and hands the
 * file to its app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @Rule
    public final StandIn.Server standIn = new StandIn.Server();

    /** Fills the free cat's circle, leaves the drawing screen so it is saved, and shares it. */
    static View shareFilledCat(PackActivity activity) {
        DrawingFragment drawing = DrawingTest.openCat(activity);
        // Selects the first drawing tool before the tap, which is the choice that fills the
        // circle.
        drawing.toolSpinner.setSelection(0);
        DrawingTest.tapMiddle(drawing.imageEditor);
        String artwork = drawing.fileName;
        activity.onBackPressed();
        // The save runs in the background after leaving the drawing screen; the thumbnail
        // appearing marks it as done.
        StandIn.waitFor(() -> new File(artwork.replace(".png", "-thumb.png")).exists());
        // Screen 5 is the share screen. The arguments are the picture id, the artwork file and an
        // empty string.
        activity.navigateTo(5, false, "p0-2_1536", artwork, "");
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getCurrentFragment().getView();
        // the artwork, loaded in the background, goes behind the line art
        StandIn.waitFor(() -> ((ImageView) screen.findViewById(R.id.share_image)).getBackground() != null);
        return screen;
    }

    /** Taps a share button and waits for the intent it starts once the export is written. */
    private static Intent share(PackActivity activity, View screen, int button) {
        screen.findViewById(button).performClick();
        // peek waits without consuming the intent; get then removes it, so the next call sees only
        // the next started activity.
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The file the intent carries: the export in Pictures/Colouring. */
    private static File exported(Intent send) {
        // Reads the stream extra's URI path as a file path and checks where it lies.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(file.getPath(), file.exists());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Colouring"), file.getParentFile());
        assertTrue(file.getName(), file.getName().startsWith("Studio_Shared_p0-2_1536-"));
        return file;
    }

    @Test
    public void eachButtonSendsTheExportToItsApp() {
        PackActivity activity = StandIn.launch();
        ResolveInfo instagram = new ResolveInfo();
        instagram.nonLocalizedLabel = "Instagram";
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "com.instagram.share.ShareHandlerActivity";
        // Registers a handler for image/jpeg sends, so the screen finds an app for instagramBtn.
        // hasFacebookApp makes facebookBtn usable.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), instagram);
        PackActivity.hasFacebookApp = true;
        View screen = shareFilledCat(activity);
        // No handler is registered for twitterBtn, so it is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.twitterBtn).getVisibility());

        // Email goes through a chooser wrapping a send intent whose selector has a mailto URI,
        // which limits the targets to mail apps.
        Intent email = share(activity, screen, R.id.emailBtn).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getSelector().getData().getScheme());
        exported(email);
        Intent other = share(activity, screen, R.id.otherBtn);
        // The other-apps button opens a plain chooser whose inner intent has no selector.
        assertEquals(Intent.ACTION_CHOOSER, other.getAction());
        Intent chosen = other.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(chosen.getSelector());
        exported(chosen);
        Intent facebook = share(activity, screen, R.id.facebookBtn);
        // facebookBtn addresses its intent to a fixed package, and instagramBtn to the registered
        // handler's activity.
        assertEquals("com.facebook.katana", facebook.getPackage());
        exported(facebook);
        Intent toInstagram = share(activity, screen, R.id.instagramBtn);
        assertEquals(instagram.activityInfo.name, toInstagram.getComponent().getClassName());
        exported(toInstagram);
    }

    @Test
    public void theExportFramesTheArtworkUnderItsLineArtIn1636Pixels() throws Throwable {
        PackActivity activity = StandIn.launch();
        View screen = shareFilledCat(activity);
        Bitmap framed = BitmapFactory.decodeFile(exported(share(activity, screen, R.id.otherBtn).getParcelableExtra(Intent.EXTRA_INTENT)).getPath());
        // 1536 px picture with 50 px white margins
        assertEquals(1636, framed.getWidth());
        assertEquals(1636, framed.getHeight());
        // (20, 818) lies in the left margin at mid-height, while (818, 818), that is 768 + 50, is
        // the picture's centre, where the fill is.
        assertEquals(Color.WHITE, framed.getPixel(20, 818));
        assertNotEquals(Color.WHITE, framed.getPixel(818, 818));
        // the circle's outline from <id>_BASE lies over the fill
        Bitmap base = new ImageCache(activity).loadBitmap(activity, "p0-2_1536", null);
        int top = 0;
        // Walks down column 768 from the top to the first fully opaque pixel of the line art,
        // which is the top of the outline.
        while (Color.alpha(base.getPixel(768, top)) < 255) {
            top++;
        }
        // That pixel appears unchanged in the export, shifted by the 50 px margin, so the line art
        // is drawn over the fill.
        assertEquals(base.getPixel(768, top), framed.getPixel(818, 50 + top));
    }

    @Test
    public void lineArtTheServerAnswersWithAnErrorLoadsAsNoneAndItsExportReportsFailure() throws Throwable {
        PackActivity activity = StandIn.launch();
        // the server has no line art here: it answers "not found"
        ImageCache.baseUrl += "/gone";
        // loadBitmap returns null on the error answer rather than throwing.
        assertNull(new ImageCache(activity).loadBitmap(activity, "p0-2_1536", null));
        Picture cat = PictureLibrary.getPicture("p0-2_1536");
        // Gives the picture a fresh artwork path in the album, named like a saved artwork.
        cat.setFilename(ImageCache.getAlbumFilePath(activity, "p0-2_1536" + System.currentTimeMillis() + ".png"));
        PictureExportTask export = new PictureExportTask(activity, new GenericShareCallback(null, activity, cat), activity.getResources(), activity, true);
        // Runs the export on the test thread; without line art it returns null.
        File none = export.doInBackground(cat);
        assertNull(none);
        // the other-apps button's callback sends nothing
        export.onPostExecute(none);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
