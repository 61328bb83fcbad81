/*
 * Checks FloodFill on pictures built column by column. One test shows that with fill's last
 * argument true the fill runs across the line-art column; the other shows that colours close to
 * the target colour are filled and colours further away are left. NATIVE graphics mode gives real
 * Bitmap pixel storage, so getPixel reads back what the fill wrote.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
            // i % 20 is the pixel's x in a row 20 wide, so each column gets one colour.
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
    public void withTheLineArtIgnoredTheFillPassesIt() {
        Bitmap colours = bitmap(x -> Color.WHITE);
        new FloodFill(colours, lineArt(), Color.WHITE, Color.BLUE, 20, 230).fill(5, 5, true);
        // (15, 5) lies right of the line art at x = 10, so blue there means the fill crossed it.
        assertEquals(Color.BLUE, colours.getPixel(15, 5));
    }

    @Test
    public void coloursWithinTheToleranceAreFilledAndThoseBeyondAreNot() {
        // grey, then 10 lighter from x = 7, then 48 lighter from x = 14
        Bitmap colours = bitmap(x -> x < 7 ? GREY : x < 14 ? 0xFF8A8A8A : 0xFFB0B0B0);
        // The line art here is fully transparent, so only the colour bands can stop this fill.
        new FloodFill(colours, bitmap(x -> Color.TRANSPARENT), GREY, Color.RED, 20, 230).fill(1, 1, false);
        assertEquals(Color.RED, colours.getPixel(10, 10));
        // x = 10 is in the band 10 lighter than grey and is filled; x = 17 is in the band 48
        // lighter and keeps its colour.
        assertEquals(0xFFB0B0B0, colours.getPixel(17, 10));
    }
}
