/*
 * Parses one preference string into eight final colour ints in a single constructor pass.
 */
package drawing;

/**
 * The eight colours of the old single-palette preference PREF_PALETTE, stored as eight
 * comma-separated ints (for example "-65536,-16711936,..."). Fewer than eight, or any that is not
 * an int, throws NumberFormatException.
 */
public class SavedPalette {

    public final int colour0, colour1, colour2, colour3, colour4, colour5, colour6, colour7;

    public SavedPalette(String value) {
        // Splitting on commas with any surrounding whitespace strips spaces between items; only
        // whitespace at the very start and end of the string survives, which the trims on the
        // first and last parts remove. Items after the eighth are ignored.
        String[] parts = value.split("\\s*,\\s*");
        if (parts.length < 8) {
            throw new NumberFormatException("Eight colours expected: " + value);
        }
        colour0 = Integer.parseInt(parts[0].trim());
        colour1 = Integer.parseInt(parts[1]);
        colour2 = Integer.parseInt(parts[2]);
        colour3 = Integer.parseInt(parts[3]);
        colour4 = Integer.parseInt(parts[4]);
        colour5 = Integer.parseInt(parts[5]);
        colour6 = Integer.parseInt(parts[6]);
        colour7 = Integer.parseInt(parts[7].trim());
    }
}
