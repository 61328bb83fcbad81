package app.palette;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import java.util.Arrays;

/**
 * A palette of colour slots, each of which can be enabled or disabled, with a selected slot.
 * It can be written to and read back from a comma-separated string.
 */
public class HexPalette extends PaletteGrid {

	public int type = 1;
	public int[] original;
	public boolean[] enabledSlots;
    public int originalSelected = 0;
    public boolean mirrored;
	
	/**
	 * Fills colors.length - 2 slots with full-saturation, half-lightness hues, then white and black
	 * in the last two slots. size() must be at least 3.
	 */
	public HexPalette(int type, String name, int width, int height, boolean mirrored, int selected) {
        this.type = type;
		this.name = name;
		this.width = width;
		this.height = height;
		this.mirrored = mirrored;
		this.colors = new int[size()];
		enabledSlots = new boolean[colors.length];
		Arrays.fill(enabledSlots, true);
        this.originalSelected = setSelected(selected);

		float[] hsl = { 0, 1f, 0.5f };
		// Integer division. With 8 slots the step is 360 / 6 = 60, so hues run 60, 120 … 360. With
		// 2 slots this divides by zero.
		float hueDegrees = 360 / (colors.length - 2);
		for (int i = 0; i < colors.length - 2; i++) {
			hsl[0] += hueDegrees;
			colors[i] = ColorUtils.HSLToColor(hsl);
		}

		colors[colors.length - 2] = Color.WHITE;
		colors[colors.length - 1] = Color.BLACK;
		saveOriginal();
	}
	
	/**
	 * An empty colors array is replaced by size() white slots.
	 */
	public HexPalette(int type, String name, int width, int height, boolean mirrored,
			int[] colors, int selected) {
        this.type = type;
		this.name = name;
		this.width = width;
		this.height = height;
		this.mirrored = mirrored;

		if (colors.length > 0) {
			this.colors = colors;
		} else {
			this.colors = new int[size()];
			for (int i = 0; i < this.colors.length; i++) {
				this.colors[i] = Color.WHITE;
			}
		}
		enabledSlots = new boolean[this.colors.length];
		Arrays.fill(enabledSlots, true);
        this.originalSelected = setSelected(selected);
		saveOriginal();
	}
	
	/**
	 * Both arrays are kept by reference. enabledSlots should be as long as colors for toString to
	 * succeed.
	 */
	public HexPalette(int type, String name, int width, int height, boolean mirrored,
			int[] colors, boolean[] enabledSlots, int selected) {
        this.type = type;
		this.name = name;
		this.width = width;
		this.height = height;
		this.mirrored = mirrored;
		this.colors = colors;
		this.enabledSlots = enabledSlots;
        this.originalSelected = setSelected(selected);
		saveOriginal();
	}

	public boolean isSlotEnabled(int index) {
		if (index >= 0 && index <= enabledSlots.length - 1) {
			return enabledSlots[index];
		}

		return false;
	}

	/**
	 * Copies colors, so later edits to colors leave original unchanged.
	 */
	public final void saveOriginal() {
		original = new int[colors.length];
		System.arraycopy(colors, 0, original, 0, colors.length);
	}
	
	/**
	 * Reads the toString format: name, type, width, height, selected, mirrored, then one
	 * original,colour,enabled triple per slot. On any parse failure or short input, name is null.
	 * A name containing a comma shifts every later field.
	 */
	public HexPalette(String input) {
		try {
			String[] entries = input.split("\\s*,\\s*");

			int index = 0;
			name = entries[index++];
			type = Integer.parseInt(entries[index++]);
			width = Integer.parseInt(entries[index++]);
			height = Integer.parseInt(entries[index++]);
			selected = Integer.parseInt(entries[index++]);
			mirrored = Boolean.parseBoolean(entries[index++]);
			// size() uses the width and height parsed above, so they must be read first.
			colors = new int[size()];
			original = new int[colors.length];
			enabledSlots = new boolean[colors.length];
			// As in the other constructors, a reset returns to the selection it was made with.
			originalSelected = setSelected(selected);

			for (int i = 0; i < colors.length; i++) {
				original[i] = Integer.parseInt(entries[index++]);
				colors[i] = Integer.parseInt(entries[index++]);
				enabledSlots[i] = Boolean.parseBoolean(entries[index++]);
			}
		} catch (Exception e) {
			name = null; // Ditch this palette, not parsed properly
		}
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(name);
		sb.append(',');
		sb.append(type);
		sb.append(',');
		sb.append(width);
		sb.append(',');
		sb.append(height);
		sb.append(',');
		sb.append(selected);
		sb.append(',');
		sb.append(mirrored);
		sb.append(',');
		// Needs original, colors and enabledSlots to hold at least size() entries. The trailing
		// comma is dropped by split on reading.
		for (int i = 0; i < size(); i++) {
			sb.append(original[i]);
			sb.append(',');
			sb.append(colors[i]);
			sb.append(',');
			sb.append(enabledSlots[i]);
			sb.append(',');
		}
		return sb.toString();
	}
}
