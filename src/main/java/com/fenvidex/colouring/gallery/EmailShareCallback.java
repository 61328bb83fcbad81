/*
 * Waits for an exported picture. Once the file is ready, it hands the file and the picture id to
 * the activity's e-mail share; the bitmap and progress callbacks do nothing.
 */
package com.fenvidex.colouring.gallery;

import android.graphics.Bitmap;

import com.fenvidex.colouring.BitmapLoadTask;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Picture;

import java.io.File;

public class EmailShareCallback implements BitmapLoadTask.BitmapLoadListener {

    public final PackActivity activity;
    public final Picture picture;

    /**
     * The adapter argument is not kept; only the activity and the picture are stored.
     */
    public EmailShareCallback(GalleryScreen adapter, PackActivity activity, Picture picture) {
        this.activity = activity;
        this.picture = picture;
    }

    @Override public void setProgressValue(int progressValue) {}
    @Override public void onBitmapLoaded(Bitmap image) {}
    /**
     * Only the finished file is used. It goes to shareImageByEmail together with the picture id.
     */
    @Override public void onFileLoaded(File path) { activity.shareImageByEmail(path, picture.getId()); }
}
