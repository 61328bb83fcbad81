package app.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvidex.colouring.AnnotateImageView;
import com.fenvidex.colouring.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.IntUnaryOperator;

/**
 * The fill tool on 20x20 pictures whose line art is one opaque column at x = 10.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloodFillTest {

    private static final int GREY = 0xFF808080;

    /** A 20x20 bitmap whose colour depends on x only. */
    private static Bitmap bitmap(IntUnaryOperator colourAtX) {
        int[] pixels = new int[20 * 20];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = colourAtX.applyAsInt(i % 20);
        }
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 20, 0, 0, 20, 20);
        return bitmap;
    }

    private static Bitmap lineArt() {
        return bitmap(x -> x == 10 ? Color.BLACK : Color.TRANSPARENT);
    }

    @Test
    public void aTapFillsUpToTheLineArtAndUndoGivesBackTheColourUnderTheTap() {
        AnnotateImageView view = new AnnotateImageView(RuntimeEnvironment.getApplication(), null);
        Bitmap art = lineArt();
        view.setImageBitmap(art);
        view.originalBitmap = art;
        view.offBitmap = bitmap(x -> Color.WHITE);
        int exactly20 = View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY);
        view.measure(exactly20, exactly20);
        view.layout(0, 0, 20, 20);
        view.setBrushColour(Color.BLUE);
        view.setMode(Tool.FLOOD);

        long time = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(Color.BLUE, view.offBitmap.getPixel(0, 19));
        assertEquals(Color.WHITE, view.offBitmap.getPixel(15, 5));

        // the undo of DrawingFragment
        FloodCommand item = view.commandStack.commands.remove(view.commandStack.count() - 1);
        new FloodFill(view.offBitmap, view.originalBitmap, item.seedColour, item.fillColour,
                item.threshold, item.mode).fill(item.x, item.y, view.overlayHidden);
        assertEquals(Color.WHITE, view.offBitmap.getPixel(5, 5));
        assertEquals(Color.WHITE, view.offBitmap.getPixel(0, 19));
    }

    @Test
    public void withTheLineArtIgnoredTheFillPassesIt() {
        Bitmap colours = bitmap(x -> Color.WHITE);
        new FloodFill(colours, lineArt(), Color.WHITE, Color.BLUE, 20, 230).fill(5, 5, true);
        assertEquals(Color.BLUE, colours.getPixel(15, 5));
    }

    @Test
    public void coloursWithinTheToleranceAreFilledAndThoseBeyondAreNot() {
        // grey, then 10 lighter from x = 7, then 48 lighter from x = 14
        Bitmap colours = bitmap(x -> x < 7 ? GREY : x < 14 ? 0xFF8A8A8A : 0xFFB0B0B0);
        new FloodFill(colours, bitmap(x -> Color.TRANSPARENT), GREY, Color.RED, 20, 230).fill(1, 1, false);
        assertEquals(Color.RED, colours.getPixel(10, 10));
        assertEquals(0xFFB0B0B0, colours.getPixel(17, 10));
    }
}
