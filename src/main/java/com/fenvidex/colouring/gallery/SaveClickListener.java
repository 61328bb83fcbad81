/*
 * Handles a save click by starting a PictureExportTask for the stored picture, passing the
 * activity, the load listener and the GalleryScreen's resources. The clicked view itself is not
 * used.
 */
package com.fenvidex.colouring.gallery;

import android.view.View;

import com.fenvidex.colouring.BitmapLoadTask;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Picture;

public class SaveClickListener implements View.OnClickListener {
    public final GalleryScreen adapter;
    public final PackActivity activity;
    public final Picture picture;
    public final BitmapLoadTask.BitmapLoadListener callback;

    public SaveClickListener(GalleryScreen adapter, PackActivity activity, BitmapLoadTask.BitmapLoadListener callback, Picture picture) {
        this.adapter = adapter;
        this.activity = activity;
        this.callback = callback;
        this.picture = picture;
    }

    @Override
    public void onClick(View share) {
        // Each click builds and executes a fresh task, so repeated clicks start separate exports.
        new PictureExportTask(activity, callback, adapter.getResources(), activity, true).execute(picture);
    }

}
