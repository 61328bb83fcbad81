/*
 * Receives the result of a bitmap load and shares the produced file with the app described by
 * resolveInfo, through PackActivity.shareImageToApp with the picture's id. Bitmap and progress
 * updates are ignored, and the owner screen passed to the constructor is not stored.
 */
package com.fenvidex.colouring.gallery;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.fenvidex.colouring.BitmapLoadTask;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Picture;

import java.io.File;

public class ShareFileCallback implements BitmapLoadTask.BitmapLoadListener {
    public final ResolveInfo resolveInfo;
    public final PackActivity activity;
    public final Picture picture;

    public ShareFileCallback(GalleryScreen owner, PackActivity activity, Picture picture, ResolveInfo resolveInfo) {
        this.activity = activity;
        this.picture = picture;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public void onBitmapLoaded(Bitmap bm) {
    }

    @Override
    public void onFileLoaded(File file) {
        // Sharing happens only once the file exists, not when a bitmap arrives.
        activity.shareImageToApp(file, picture.getId(), resolveInfo);
    }

    @Override
    public void setProgressValue(int progress) {
    }

}
