/*
 * Listens for a finished export and passes the file, together with the picture id and the chosen
 * target app, to the activity's share method. Bitmap and progress callbacks are not used.
 */
package com.fenvidex.colouring.gallery;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.fenvidex.colouring.BitmapLoadTask.BitmapLoadListener;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Picture;

import java.io.File;

public class ExportResultCallback implements BitmapLoadListener{

    public final Picture picture;
    public final PackActivity activity;
    public final ResolveInfo resolveInfo;

    /**
     * The fragment argument is accepted but not stored.
     */
    public ExportResultCallback(GalleryScreen fragment, PackActivity activity, Picture picture, ResolveInfo resolveInfo){
        this.activity = activity;
        this.picture = picture;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {

    }

    @Override
    public void onFileLoaded(File file) {
        // PictureExportTask hands over null when it is cancelled or produces no file, so this call
        // can receive a null file.
        activity.shareImageToApp(file, picture.getId(), resolveInfo);
    }

    @Override
    public void setProgressValue(int value) {

    }
}
