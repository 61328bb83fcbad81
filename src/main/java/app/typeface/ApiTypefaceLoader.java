/*
 * Loads Typefaces with the platform Font, FontFamily and CustomFallbackBuilder classes, which need
 * API 29 or later. Both family methods build one Font per entry, skip entries that fail with an
 * IOException, join the rest into a FontFamily and apply a style from the requested bits. If no
 * entry loads, or any other exception occurs, they return null. Stream loading and best-font
 * matching are not supported and throw.
 */
package app.typeface;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import fontprovider.FontInfo;
import fontres.FontResources;

import java.io.IOException;
import java.io.InputStream;

public class ApiTypefaceLoader extends TypefaceLoader {


    @Override
    public Typeface createFromFontFamily(Context context, FontResources.FamilyEntry family, Resources resources, int style) {
        try {
            // Typeface.BOLD is 1 and ITALIC is 2, so style 3 gives weight 700 and an italic slant,
            // and style 0 gives weight 400 upright.
            boolean italic = (style & Typeface.ITALIC) != 0;
            int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;
            Font font;
            FontFamily.Builder fb = null;
            for (FontResources.FileEntry file : family.entries) {
                try {
                    Font.Builder fontBuilder = new Font.Builder(resources, file.resourceId)
                        .setWeight(file.weight)
                        .setSlant(file.italic ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                        .setTtcIndex(file.ttcIndex)
                        .setFontVariationSettings(file.variationSettings);
                    font = fontBuilder.build();

                    // The first font that loads seeds the builder; later fonts are added to it, so
                    // a family whose first files fail still builds from the rest.
                    if (fb == null) {
                        fb = new FontFamily.Builder(font);
                    } else {
                        fb.addFont(font);
                    }
                } catch (IOException ignored) {
                }
            }
            // Null when the entry list is empty or every file failed.
            if (fb == null) {
                return null;
            }
            FontFamily fontFamily = fb.build();
            FontStyle fontStyle = new FontStyle(weight, italic ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT);
            return new Typeface.CustomFallbackBuilder(fontFamily)
                .setStyle(fontStyle)
                .build();
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontInfo[] fonts, int style) {
        ContentResolver resolver = context.getContentResolver();
        try {
            boolean italic = (style & Typeface.ITALIC) != 0;
            int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;
            Font font;
            FontFamily.Builder fb = null;
            for (FontInfo font_info : fonts) {
                // The descriptor is closed by try-with-resources once its font is built; a file
                // that cannot be opened throws an IOException and is skipped.
                try (ParcelFileDescriptor pfd =
                         resolver.openFileDescriptor(font_info.uri, "r", cancellationSignal)) {
                    // A null descriptor means the provider gave no file, so the entry is skipped
                    // without building.
                    if (pfd == null) {
                        continue;
                    }
                    Font.Builder fontBuilder = new Font.Builder(pfd)
                        .setWeight(font_info.weight)
                        .setSlant(font_info.italic ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                        .setTtcIndex(font_info.ttcIndex);
                    font = fontBuilder.build();

                    if (fb == null) {
                        fb = new FontFamily.Builder(font);
                    } else {
                        fb.addFont(font);
                    }
                } catch (IOException ignored) {
                }
            }
            if (fb == null) {
                return null;
            }

            FontFamily fontFamily = fb.build();
            FontStyle fontStyle = new FontStyle(weight, italic ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT);
            return new Typeface.CustomFallbackBuilder(fontFamily)
                .setStyle(fontStyle)
                .build();
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public Typeface createFromStream(Context context, InputStream s) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    public Typeface createFromResource(Context context, Resources resources, int id, String name, int style) {
        try {
            Font font = new Font.Builder(resources, id).build();
            FontFamily fontFamily = new FontFamily.Builder(font).build();
            // The style comes from the font's own metadata rather than the style argument.
            return new Typeface.CustomFallbackBuilder(fontFamily).setStyle(font.getStyle()).build();
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public FontInfo findBestFont(FontInfo[] fonts, int style) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
