/*
 * Loads a picture's thumbnail off the UI thread. For a file X.png it reads X-thumb.png, the name
 * ThumbnailSaver writes, and gives the drawable to the owner on the UI thread. The owner and view
 * are held only weakly, and nothing is delivered if either has been collected.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.fenvidex.colouring.PictureFiles;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

public class ThumbnailLoader extends AsyncTask<File, Void, Drawable> {

    public final Resources resources;
    public final WeakReference<View> viewRef;
    public final WeakReference<DrawableListener> ownerRef;

    public ThumbnailLoader(DrawableListener owner, Resources resources, View view) {
        this.resources = resources;
        viewRef = new WeakReference<View>(view);
        ownerRef = new WeakReference<DrawableListener>(owner);
    }

    @Override
    public Drawable doInBackground(File... files) {
        Bitmap bmp = null;
        try {
            // Only the first file passed to execute is used.
            String pathstr = files[0].getAbsolutePath();
            // Every ".png" in the path is replaced, for example "/art/cat.png" becomes
            // "/art/cat-thumb.png".
            String name = pathstr.replace(".png", "-thumb.png");
            bmp = PictureFiles.loadBitmap(new File(name));
        } catch (FileNotFoundException fnf) {
            // do nothing; bmp stays null
        }

        // A missing file still gives a BitmapDrawable wrapping a null bitmap, so the listener gets
        // a drawable with no image rather than null.
        return new BitmapDrawable(resources, bmp);
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onPostExecute(Drawable drawable) {
        if (ownerRef != null) {
            DrawableListener owner = ownerRef.get();
            // The view is read from its reference twice; the check guards only the first read.
            if (owner != null && viewRef.get() != null) {
                owner.onDrawableLoaded(drawable, viewRef.get());
            }
        }
    }

    public interface DrawableListener {

        void onDrawableLoaded(Drawable drawable, View view);
    }
}
