package app.ui;

import android.graphics.Bitmap;

import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Picture;

/**
 * What ThumbnailSaver writes: the bitmap, its file, the backup file it alternates with (or null)
 * and the picture it belongs to.
 */
public class SaveParams {

    public final PackActivity activity;
    public final Bitmap bitmap;
    public final String path;
    public final String altPath;
    public final Picture picture;

    public SaveParams(PackActivity activity, Bitmap bitmap, String path, String altPath, Picture picture) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.path = path;
        this.altPath = altPath;
        this.picture = picture;
    }
}
