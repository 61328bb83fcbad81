/*
 * Describes a staggered grid of colour cells in which odd columns hold one cell fewer, and maps
 * column and row to an index into colors, which subclasses fill.
 */
package app.palette;

import android.graphics.Color;

public abstract class PaletteGrid {
	
	public int width;
	public int height;
	public int[] colors;
	public int selected;
	public String name;

    /**
     * Each of the width / 2 odd columns loses one cell: width 5 and height 4 give 20 - 2 = 18.
     */
    public int size() {
        return width * height - (width / 2);
    }

	public int colorAt(int index) {
		if (index >= 0 && index <= colors.length - 1) {
			return colors[index];
		}
		
		return Color.TRANSPARENT;
	}
	
	public int indexAt(int x, int y) {
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		if (x > width - 1) {
			x = width - 1;
		}
		// An odd column holds one cell fewer, so its last row is height - 2.
		if (y > height - 1 - x % 2) {
			y = height - 1 - x % 2;
		}
		// Each earlier column holds height cells, less one per earlier odd column: x 3, y 1 with
		// height 4 give 12 - 1 + 1 = 12.
		return x * height - x / 2 + y;
	}
	
	public int selectedColor() {
		return colors[selected];
	}
	
	public int setSelected(int selected) {
		if (selected < 0 || selected >= colors.length) {
			this.selected = height / 2;
		} else {
			this.selected = selected;
		}
		return this.selected;
	}
}
