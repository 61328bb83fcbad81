/*
 * Robolectric tests for two palette classes: a HexPalette round trip through its toString form,
 * and ShadePalette's shade order, selected cell and cell indexing. Robolectric lets Color and
 * ColorUtils run off a device.
 */
package app.palette;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaletteTest {

    // What the drawing screen stores in its preferences must come back as the same palette.
    @Test
    public void paletteSurvivesItsPreferenceString() {
        int[] colours = new int[26];
        boolean[] enabled = new boolean[26];
        for (int i = 0; i < colours.length; i++) {
            // Channels stay in range: at i = 25 red is 225 and green 30. Every fifth slot from 0
            // is disabled, so slot 0 cannot be selected.
            colours[i] = Color.rgb(i * 9, 255 - i * 9, 100);
            enabled[i] = i % 5 != 0;
        }
        HexPalette palette = new HexPalette(1, "Mine", 3, 9, true, colours, enabled, 4);
        palette.colors[3] = Color.RED; // picked by the user: original keeps the old colour
        palette.setSelected(7);

        // Rebuilt from the string alone, so every asserted field must be written by toString and
        // read back by the string constructor.
        HexPalette back = new HexPalette(palette.toString());

        assertEquals("Mine", back.name);
        assertEquals(26, back.size());
        assertTrue(back.mirrored);
        assertArrayEquals(palette.colors, back.colors);
        assertArrayEquals(palette.original, back.original);
        assertArrayEquals(enabled, back.enabledSlots);
        assertEquals(7, back.selected);
        // A reset after a restart selects a cell the user could select, not slot 0 (disabled here)
        assertEquals(7, back.originalSelected);
    }

    @Test
    public void shadesRunLightToDarkAndTheGivenColourIsSelected() {
        int colour = ColorUtils.HSLToColor(new float[] {200f, 0.6f, 0.3f});
        // 1 x 9 cells: lightness steps of 1/10 from 0.9 down to 0.1, so 0.3 is shade 6
        ShadePalette shades = new ShadePalette(1, 9, colour);

        float[] hsl = new float[3];
        float lastLightness = 1f;
        for (int shade : shades.colors) {
            ColorUtils.colorToHSL(shade, hsl);
            // 2 degrees of slack because the hue shifts when HSL is rounded to 8-bit channels and
            // converted back.
            assertEquals(200f, hsl[0], 2f);
            // Lightness must fall strictly from one cell to the next, starting below 1.
            assertTrue(hsl[2] < lastLightness);
            lastLightness = hsl[2];
        }
        assertEquals(9, shades.colors.length);
        assertEquals(0.1f, lastLightness, 0.01f);
        assertEquals(6, shades.selected);

        // 4 x 4 cells, odd columns one fewer: the bottom of column 1 is its own last cell, 6,
        // and the bottom of the last column is the last cell, 13
        ShadePalette grid = new ShadePalette(4, 4, colour);
        assertEquals(6, grid.indexAt(1, 3));
        assertEquals(13, grid.indexAt(3, 3));
        // Column 0 holds cells 0 to 3 and column 1 cells 4 to 6, so column 2 starts at 7 and
        // column 3 holds 11 to 13, 14 cells in all.
        assertEquals(7, grid.indexAt(2, 0));
    }
}
