/*
 * Adapts the bitmap loading task's listener to the activity's generic share action. The task
 * reports the saved file, and the callback passes it on with the id of the picture it was built
 * with.
 */
package com.fenvidex.colouring.gallery;

import android.graphics.Bitmap;

import com.fenvidex.colouring.BitmapLoadTask;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Picture;

import java.io.File;

/**
 * Only the finished file is used. It goes to shareImageGeneric together with the picture id, and
 * progress and bitmap events are ignored.
 */
public class GenericShareCallback implements BitmapLoadTask.BitmapLoadListener {

    public final PackActivity activity;
    public final Picture picture;

    /**
     * activity and picture are kept for onFileLoaded, and both must be non-null when the file
     * arrives.
     */
    public GenericShareCallback(GalleryScreen adapter, PackActivity activity, Picture picture) {
        this.activity = activity;
        this.picture = picture;
    }

    @Override
    public void setProgressValue(int progressValue) {
    }

    @Override
    public void onBitmapLoaded(Bitmap image) {
    }

    @Override
    public void onFileLoaded(File path) {
        activity.shareImageGeneric(path, picture.getId());
    }
}
