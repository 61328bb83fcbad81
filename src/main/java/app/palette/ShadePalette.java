package app.palette;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import app.color.ColorDistance;

public class ShadePalette extends PaletteGrid {

	public ShadePalette(int width, int height, int color) {
		this.name = "";
		this.width = width;
		this.height = height;
		this.colors = new int[size()];
		// Create a swatch of these shades
		float[] hsl = new float[3];
		// Only hue and saturation are kept from the input; HSL lightness restarts at 1 (white).
		ColorUtils.colorToHSL(color, hsl);
		hsl[2] = 1f;
		// The step divides by width * height + 1, not size(). For 5×4 it is 1/21, so lightness runs
		// from 20/21 down and never reaches 0.
		float step = 1f / (this.width * this.height + 1);
		for (int i = 0; i < this.colors.length; i++) {
			hsl[2] -= step;
			this.colors[i] = ColorUtils.HSLToColor(hsl);
		}
		
		// Find the closest shade
		double lowestDistance = Double.MAX_VALUE;
		int closestShade = 0;
		// Compare the shades in L*a*b space
		for (int i = 0; i < colors.length; i++) {
			int c = colors[i];
			double distance = 0d;
			
			int r1 = Color.red(color);
			int g1 = Color.green(color);
			int b1 = Color.blue(color);
	        int r2 = Color.red(c);
	        int g2 = Color.green(c);
	        int b2 = Color.blue(c);
	        
	        int[] r_LAB = ColorDistance.toLab(r1, g1, b1);
	        int[] s_LAB = ColorDistance.toLab(r2, g2, b2);
	        distance = Math.sqrt(Math.pow(s_LAB[0] - r_LAB[0], 2) + Math.pow(s_LAB[1] - r_LAB[1], 2) + Math.pow(s_LAB[2] - r_LAB[2], 2));
	                
	        if (distance < lowestDistance) {
	        	lowestDistance = distance;
	        	closestShade = i;
	        }
		}
		
		this.selected = closestShade;
	}
}
