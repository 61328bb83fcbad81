package app.color;

import androidx.core.graphics.ColorUtils;

/**
 * Colour conversions for comparing colours by eye.
 */
public class ColorDistance {

    /**
     * CIE L*a*b* (D65) of an sRGB colour, rounded: {L, a, b}. White gives {100, 0, 0}.
     */
    public static int[] toLab(int r, int g, int b) {
        double[] lab = new double[3];
        ColorUtils.RGBToLAB(r, g, b, lab);
        return new int[] {(int) Math.round(lab[0]), (int) Math.round(lab[1]),
                (int) Math.round(lab[2])};
    }
}
