package com.fenvidex.colouring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.gallery.PostState;
import com.fenvidex.colouring.gallery.StatsDatabase;
import com.fenvidex.colouring.palette.HsvColourPickerDialog;
import com.fenvidex.colouring.palette.ShadeView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.gallery.ImageCache;
import app.palette.HexPalette;
import app.palette.SwatchShape;
import app.gallery.PictureLibrary;
import app.ui.ConfirmDialog;
import app.ui.ImageTouchHandler;
import app.ui.SaveBackupTask;
import app.ui.SaveParams;
import app.ui.ThumbnailSaver;

/**
 * The drawing screen: opening a free picture (a circle's outline), filling, strokes, the eraser
 * and pipette, saving and the drawer's actions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {

    @Rule
    public final StandIn.Server standIn = new StandIn.Server();

    /** Inside the circle, and outside it, in the picture's pixels. */
    private static final int CENTRE = 768;
    /**
     * Both are picture pixels: 768 is half of the 1536-pixel width asserted when the picture
     * opens, and 20 lies near the top-left corner, outside the circle, so a fill in the middle
     * must leave it white.
     */
    private static final int CORNER = 20;

    /**
     * Runs the tasks already queued on the main looper, so listeners and posted work have run
     * before a test reads the views' state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the free cat on the home screen and waits until its canvas has loaded. */
    static DrawingFragment openCat(PackActivity activity) {
        // Tile 0 is the free cat; waitFor keeps polling until the drawing fragment is current and
        // its offscreen bitmap exists, because loading finishes after the tap returns.
        StandIn.tapAnimal(activity, 0);
        StandIn.waitFor(() -> activity.getCurrentFragment() instanceof DrawingFragment
                && ((DrawingFragment) activity.getCurrentFragment()).imageEditor.offBitmap != null);
        return (DrawingFragment) activity.getCurrentFragment();
    }

    /**
     * downTime is shared by every event of one gesture while the event time is always now;
     * coordinates are local to the view and metaState is 0.
     */
    private static void touch(View view, long downTime, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A tap at the middle of the canvas, where the circle's inside is. */
    static void tapMiddle(View view) {
        // A down and an up at the same point, with no move in between, form a tap rather than a
        // drag.
        long time = SystemClock.uptimeMillis();
        touch(view, time, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, time, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        idle();
    }

    /** A stroke across the middle of the canvas. */
    private static void strokeAcross(View view) {
        // The stroke runs from a quarter to three quarters of the width in ten moves of a
        // twentieth each; on a 400-pixel view x goes 100, 120 … 300 and lifts at 300, so it
        // crosses the middle that shownAtMiddle reads.
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        touch(view, time, MotionEvent.ACTION_DOWN, view.getWidth() / 4f, y);
        for (int step = 1; step <= 10; step++) {
            touch(view, time, MotionEvent.ACTION_MOVE, view.getWidth() / 4f + step * view.getWidth() / 20f, y);
        }
        touch(view, time, MotionEvent.ACTION_UP, view.getWidth() * 3 / 4f, y);
        idle();
    }

    /** The colour the canvas shows at its middle. */
    private static int shownAtMiddle(View view) {
        // Draws the whole view into a bitmap of its own size, so the check covers what the view
        // actually renders rather than reading offBitmap directly.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * In these tests position 0 of the spinner is used for fills and position 1 for line strokes;
     * idling lets the selection reach the spinner's listener.
     */
    private static void chooseTool(DrawingFragment drawing, int position) {
        drawing.toolSpinner.setSelection(position);
        idle();
    }

    @Test
    public void aFreePictureOpensOnTheDrawingScreenWithItsLineArtFetchedOnce() throws Throwable {
        PackActivity activity = StandIn.launch();
        DrawingFragment drawing = openCat(activity);
        // The picture id uses hyphens while the cached line-art key on the next lines uses
        // underscores; the artwork's file name is the id followed by digits.
        assertEquals("p0-2_1536", drawing.pictureId);
        assertTrue(drawing.fileName.matches(".*/p0-2_1536\\d+\\.png"));
        assertTrue(new File(ImageCache.getAlbumFilePath(activity, "p0_2_1536_BASE")).exists());
        assertEquals(1536, drawing.imageEditor.originalBitmap.getWidth());
        // The picture's middle starts white, the same point the fill test later colours.
        assertEquals(Color.WHITE, drawing.imageEditor.offBitmap.getPixel(CENTRE, CENTRE));
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void aCachedLineArtThatCannotBeDecodedIsFetchedAgain() throws Throwable {
        PackActivity activity = StandIn.launch();
        File base = new File(ImageCache.getAlbumFilePath(activity, "p0_2_1536_BASE"));
        // A thousand bytes that are no image replace the cached line art, so openCat can only
        // finish if the picture is fetched and decoded again.
        Files.write(base.toPath(), new byte[1000]);
        DrawingFragment drawing = openCat(activity);
        assertEquals(1536, drawing.imageEditor.originalBitmap.getWidth());
    }

    @Test
    public void aFillColoursTheRegionUnderTheTapUpToTheLinesAndUndoRestoresIt() {
        DrawingFragment drawing = openCat(StandIn.launch());
        AnnotateImageView canvas = drawing.imageEditor;
        chooseTool(drawing, 0);
        tapMiddle(canvas);
        // The fill stops at the circle's outline: the middle takes the brush colour while the
        // corner outside it stays white.
        assertEquals(canvas.brushColour, canvas.offBitmap.getPixel(CENTRE, CENTRE));
        assertEquals(Color.WHITE, canvas.offBitmap.getPixel(CORNER, CORNER));

        drawing.rootView.findViewById(R.id.btn_undo).performClick();
        assertEquals(Color.WHITE, canvas.offBitmap.getPixel(CENTRE, CENTRE));
    }

    @Test
    public void aLineStrokeShowsInTheBrushColourAndUndoRemovesIt() {
        DrawingFragment drawing = openCat(StandIn.launch());
        AnnotateImageView canvas = drawing.imageEditor;
        // Line strokes are checked on the rendered view and in undoList, which holds one entry
        // after the stroke and none after undo.
        chooseTool(drawing, 1);
        strokeAcross(canvas);
        assertEquals(1, canvas.undoList.count());
        assertEquals(canvas.brushColour, shownAtMiddle(canvas));

        drawing.rootView.findViewById(R.id.btn_undo).performClick();
        assertEquals(0, canvas.undoList.count());
        assertEquals(Color.WHITE, shownAtMiddle(canvas));

        // a dab is filled with the brush colour
        canvas.setMode(Tool.DABBER);
        canvas.setBrushColour(Color.RED);
        tapMiddle(canvas);
        // Index 0 holds the dab, because undoing the earlier stroke left undoList empty; the dab's
        // paint carries the red set just before the tap.
        assertEquals(Color.RED, canvas.undoList.bitmapPaths.get(0).paint.getColor());
    }

    @Test
    public void theEraserPaintsWhiteAndThePipetteTakesTheColourUnderTheTap() {
        DrawingFragment drawing = openCat(StandIn.launch());
        AnnotateImageView canvas = drawing.imageEditor;
        // The fill comes first so that the middle has a colour the eraser can cover and the
        // pipette can take back.
        chooseTool(drawing, 0);
        tapMiddle(canvas);
        int filled = canvas.offBitmap.getPixel(CENTRE, CENTRE);

        chooseTool(drawing, 1);
        // The eraser is pressed while the line tool is chosen, and its stroke across the filled
        // middle shows white.
        drawing.rootView.findViewById(R.id.btn_eraser).performClick();
        strokeAcross(canvas);
        assertEquals(Color.WHITE, shownAtMiddle(canvas));

        // Undo removes the erased stroke, so the middle shows the fill again before the pipette
        // samples it.
        drawing.rootView.findViewById(R.id.btn_undo).performClick();
        drawing.rootView.findViewById(R.id.btn_pipette).performClick();
        assertEquals(Tool.PIPETTE, canvas.getMode());
        // The fill used brushColour itself, so switching to black first makes the final assert
        // prove that the pipette changed brushColour back to the filled colour.
        canvas.setBrushColour(Color.BLACK);
        tapMiddle(canvas);
        assertEquals(filled, canvas.brushColour);
    }

    @Test
    public void leavingSavesTheArtworkThumbnailAndStatsAndReopeningShowsIt() throws Exception {
        PackActivity activity = StandIn.launch();
        DrawingFragment drawing = openCat(activity);
        chooseTool(drawing, 0);
        tapMiddle(drawing.imageEditor);
        int filled = drawing.imageEditor.offBitmap.getPixel(CENTRE, CENTRE);
        String artwork = drawing.fileName;

        // the periodic backup writes the artwork, then its backup, in turn
        new SaveBackupTask(drawing, activity).run();
        StandIn.waitFor(() -> new File(artwork).exists());
        new SaveBackupTask(drawing, activity).run();
        StandIn.waitFor(() -> new File(artwork + "-BACKUP").exists());
        // a saver hands its listener the file it wrote
        File[] saved = new File[1];
        new ThumbnailSaver(file -> saved[0] = file).execute(new SaveParams(activity,
                drawing.imageEditor.offBitmap, artwork, null, drawing.imageEditor.picture));
        StandIn.waitFor(() -> saved[0] != null);
        assertEquals(new File(artwork), saved[0]);

        // Leaving returns to the home screen with the action bar shown; the artwork, a thumbnail
        // named with "-thumb" before ".png", and a stats record with state 1 and no likes must
        // then exist.
        activity.onBackPressed();
        idle();
        assertEquals(PackActivity.SCREEN_HOME, PackActivity.currentScreen);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(new File(artwork).exists());
        assertTrue(new File(artwork.replace(".png", "-thumb.png")).exists());
        StatsDatabase stats = new StatsDatabase(activity);
        PostState record = stats.loadStats(stats.getWritableDatabase(), artwork);
        assertEquals(1, record.state);
        assertEquals(0, record.likes);

        // Reopens the saved artwork through startPictureDownload with the same picture id and file
        // name; the fill must come back in the middle with the corner still white, which shows the
        // saved painting was loaded and not fresh line art.
        activity.startPictureDownload(PictureLibrary.getPicture("p0-2_1536"), "p0-2_1536", artwork, 4, "myart");
        StandIn.waitFor(() -> activity.getCurrentFragment() instanceof DrawingFragment
                && ((DrawingFragment) activity.getCurrentFragment()).imageEditor.offBitmap != null);
        Bitmap reopened = ((DrawingFragment) activity.getCurrentFragment()).imageEditor.offBitmap;
        assertEquals(filled, reopened.getPixel(CENTRE, CENTRE));
        assertEquals(Color.WHITE, reopened.getPixel(CORNER, CORNER));
    }

    @Test
    public void aDragTakenOverByTheDrawerLeavesTheNextDragStartingWhereItsFingerIs() {
        DrawingFragment drawing = openCat(StandIn.launch());
        AnnotateImageView canvas = drawing.imageEditor;
        chooseTool(drawing, 0);
        ImageTouchHandler zoom = canvas.touchHandler;
        // zoomed in twice, so the picture can be dragged
        zoom.zoomTo(zoom.fitScale * 2, zoom.imagePoint.x, zoom.imagePoint.y, 0, 0);
        zoom.resetTouchState();
        float x = canvas.getWidth() / 2f;
        float y = canvas.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        touch(canvas, time, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, time, MotionEvent.ACTION_MOVE, x + 10, y);
        touch(canvas, time, MotionEvent.ACTION_MOVE, x + 20, y);
        // ACTION_CANCEL ends the first drag the way a drawer taking over the gesture does;
        // translateX is recorded after it.
        touch(canvas, time, MotionEvent.ACTION_CANCEL, x + 20, y);
        float left = canvas.translateX;

        time = SystemClock.uptimeMillis();
        // The second drag's down and first move are both at x - 100, so it has moved no distance;
        // translateX must stay as it was, which would not hold if the drag were measured from the
        // old drag's last point at x + 20.
        touch(canvas, time, MotionEvent.ACTION_DOWN, x - 100, y);
        touch(canvas, time, MotionEvent.ACTION_MOVE, x - 100, y);
        assertEquals(left, canvas.translateX, 0.01f);
    }

    /** Draws the screen frame after frame, as the drawer slides. */
    private static void drawFrames(PackActivity activity) {
        // Twenty rounds advance the looper clock 50 ms each, one second in all, and draw the whole
        // window each time, so clock-driven animations such as the drawer's slide play out frame
        // by frame.
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(new Canvas(frame));
        }
    }

    /** Opens the drawer with the menu button, chooses one of its drawing actions and confirms it. */
    private static void confirmDrawerAction(PackActivity activity, int actionId) {
        // The menu item must be visible before performIdentifierAction runs it; the action opens
        // the fragment's ConfirmDialog, and tapping OK carries it out.
        activity.findViewById(R.id.btn_menu).performClick();
        drawFrames(activity);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation)).getMenu();
        assertTrue(menu.findItem(actionId).isVisible());
        menu.performIdentifierAction(actionId, 0);
        drawFrames(activity);
        ConfirmDialog dialog = ((DrawingFragment) activity.getCurrentFragment()).dialog;
        dialog.getDialog().findViewById(R.id.okBtn).performClick();
        idle();
    }

    @Test
    public void theDrawerEditsAndRevertsTheBasePictureAndClearsTheCanvas() throws Exception {
        PackActivity activity = StandIn.launch();
        DrawingFragment drawing = openCat(activity);
        String artwork = drawing.fileName;
        // The edited base's path is the artwork's path with "_EDIT" inserted before ".png".
        String edited = artwork.replace(".png", "_EDIT.png");
        // Creates an empty artwork file before the edit; after the revert, that path must exist
        // and be the fragment's file name again.
        assertTrue(new File(artwork).createNewFile());

        confirmDrawerAction(activity, R.id.action_edit_base);
        assertTrue(new File(edited).exists());
        assertEquals(edited, drawing.getArguments().getString("FILENAME_ID"));
        // the outlines are part of the painting now: the circle's top is painted
        int top = 0;
        // Walks down column CENTRE from row 0 to the first fully opaque pixel of the line art,
        // which is the circle's top; after the edit, that pixel is painted in offBitmap.
        while (Color.alpha(drawing.imageEditor.originalBitmap.getPixel(CENTRE, top)) < 255) {
            top++;
        }
        assertNotEquals(Color.WHITE, drawing.imageEditor.offBitmap.getPixel(CENTRE, top));

        confirmDrawerAction(activity, R.id.action_revert_base);
        assertTrue(new File(artwork).exists());
        assertEquals(artwork, drawing.fileName);

        // A fill before the clear gives the clear something to turn back to white.
        chooseTool(drawing, 0);
        tapMiddle(drawing.imageEditor);
        // the tap returns while the clearing still waits its turn in the background
        CountDownLatch busy = new CountDownLatch(1);
        AtomicBoolean waitedOut = new AtomicBoolean();
        // This task holds AsyncTask's serial executor for up to 5 s until busy is counted down, so
        // background work queued behind it, such as the clear, cannot finish before
        // confirmDrawerAction returns. waitedOut becomes true only if the 5 s run out first.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                waitedOut.set(!busy.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        confirmDrawerAction(activity, R.id.action_clear_canvas);
        // Releasing the latch lets the queued clear run; the middle is polled until it is white,
        // and the command stack must then be empty.
        busy.countDown();
        StandIn.waitFor(() -> drawing.imageEditor.offBitmap.getPixel(CENTRE, CENTRE) == Color.WHITE);
        assertFalse(waitedOut.get());
        assertEquals(0, drawing.imageEditor.commandStack.count());
    }

    @Test
    public void aPickedColourGoesIntoThePaletteStaysAfterARestartAndResetGivesBackTheOriginal() {
        PackActivity activity = StandIn.launch();
        DrawingFragment drawing = openCat(activity);
        HexPalette palette = drawing.palettes.get(drawing.selectedPaletteIndex);
        // Keeps the selected swatch's colour so the reset can later be checked against it.
        int original = palette.colors[palette.selected];

        drawing.rootView.findViewById(R.id.btn_colour_picker).performClick();
        idle();
        HsvColourPickerDialog picker = (HsvColourPickerDialog) activity.getFragmentManager().findFragmentByTag("d");
        View wheel = picker.getDialog().findViewById(R.id.hsv_color_wheel);
        long time = SystemClock.uptimeMillis();
        // the wheel's right edge: full red
        touch(wheel, time, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1, wheel.getHeight() / 2f);
        picker.getDialog().findViewById(R.id.hsv_ok_button).performClick();
        idle();
        int picked = palette.colors[palette.selected];
        assertNotEquals(original, picked);
        // OK writes the picked colour into the selected swatch and makes it the brush colour.
        assertEquals(picked, drawing.imageEditor.brushColour);

        activity.onBackPressed();
        // A freshly launched activity must show the picked colour in the same swatch.
        drawing = openCat(StandIn.launch());
        palette = drawing.palettes.get(drawing.selectedPaletteIndex);
        assertEquals(picked, palette.colors[palette.selected]);

        // The reset must give the swatch and the brush the original colour back.
        confirmDrawerAction((PackActivity) drawing.getActivity(), R.id.action_reset_palette);
        assertEquals(original, palette.colors[palette.selected]);
        assertEquals(original, drawing.imageEditor.brushColour);

        // a shade tapped low in the top row, just above the next row (and lower than one cell's
        // height from the top), is that row's shade
        ShadeView shades = drawing.paletteListener.shade;
        SwatchShape first = shades.buttons.get(0);
        // y is half a pixel above the top edge of the second row's first cell: that cell's centre
        // minus half a cell height minus 0.5. The assert after it keeps the case meaningful, since
        // y must lie more than one cell height down and yet belong to the first cell.
        float y = shades.buttons.get(shades.columns).centerY - shades.buttonHeight / 2 - 0.5f;
        assertTrue(y > shades.buttonHeight);
        time = SystemClock.uptimeMillis();
        touch(shades, time, MotionEvent.ACTION_DOWN, first.centerX, y);
        touch(shades, time, MotionEvent.ACTION_UP, first.centerX, y);
        assertEquals(first, shades.selectedButton);

        // the screen's view made again holds each palette once
        int count = drawing.palettes.size();
        // Detaching and attaching rebuilds the fragment's view; the palette count must stay the
        // same, so building the view again must not add the palettes a second time.
        drawing.getFragmentManager().beginTransaction().detach(drawing).commitNow();
        drawing.getFragmentManager().beginTransaction().attach(drawing).commitNow();
        idle();
        assertEquals(count, drawing.palettes.size());
    }
}
