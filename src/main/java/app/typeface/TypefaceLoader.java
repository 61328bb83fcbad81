/*
 * Provides Typeface loading through temporary files: stream and resource data are copied to a temp
 * file, loaded with Typeface.createFromFile and the file is then deleted. It also picks the
 * closest font in a list to a requested style, and exposes a concurrent cache of font families
 * keyed by Long. The font-family and font-info methods throw here and must be overridden.
 */
package app.typeface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import fontprovider.FontInfo;
import fontres.FontResources;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class TypefaceLoader {

    public Typeface createFromFontFamily(Context context, FontResources.FamilyEntry family, Resources resources, int style) {
        // Only the API-specific subclass provides this.
        throw null;
    }

    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontInfo[] fonts, int style) {
        // Only the API-specific subclass provides this.
        throw null;
    }

    public Typeface createFromStream(Context context, InputStream s) {
        // Returns null when no temp file can be created, a failed copy, or a RuntimeException from
        // loading; the finally block deletes the temp file on every path once it exists.
        File file = TypefaceFileUtils.createTempFile(context);
        if (file == null) {
            return null;
        }

        try {
            if (!TypefaceFileUtils.copyStreamToFile(file, s)) {
                return null;
            }
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            file.delete();
        }
    }

    public Typeface createFromResource(Context context, Resources resources, int id, String name, int style) {
        File file = TypefaceFileUtils.createTempFile(context);
        if (file == null) {
            return null;
        }

        try {
            if (!TypefaceFileUtils.copyResourceToFile(file, resources, id)) {
                return null;
            }
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            file.delete();
        }
    }

    // Use to get the best match for a font
    public FontInfo findBestFont(FontInfo[] fonts, int style) {
        // Score is twice the weight gap plus 1 for an italic mismatch; for BOLD (700 upright), a
        // 700 upright font scores 0, 700 italic scores 1 and 400 upright scores 600.
        boolean italic = (style & Typeface.ITALIC) != 0;
        int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;
        FontInfo bestFont = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontInfo font : fonts) {
            int score = Math.abs(font.weight - weight) * 2 + (font.italic == italic ? 0 : 1);
            // Only a strictly lower score replaces the current pick, so on a tie the earlier font
            // wins; an empty array returns null.
            if (bestFont == null || bestScore > score) {
                bestFont = font;
                bestScore = score;
            }
        }
        return bestFont;
    }

    @SuppressLint("BanConcurrentHashMap")
    public ConcurrentHashMap<Long, FontResources.FamilyEntry> typefaceCache = new ConcurrentHashMap<Long, FontResources.FamilyEntry>();

}
