/*
 * Click handler that exports one picture. Each click starts a PictureExportTask with the screen's
 * resources and reports to the given BitmapLoadTask listener.
 */
package com.fenvidex.colouring.gallery;

import android.view.View;

import com.fenvidex.colouring.BitmapLoadTask;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Picture;

public class PictureDownloadClickListener implements View.OnClickListener {
    public final BitmapLoadTask.BitmapLoadListener callback;
    public final GalleryScreen fragment;
    public final PackActivity activity;
    public final Picture picture;


    public PictureDownloadClickListener(GalleryScreen fragment, PackActivity activity, BitmapLoadTask.BitmapLoadListener callback,Picture picture) {
        this.fragment = fragment;
        this.activity = activity;
        this.callback = callback;
        this.picture = picture;
    }

    @Override
    public void onClick(View v) {
        // A new task is built on every click, so repeated clicks run separate exports.
        PictureExportTask task = new PictureExportTask(activity,callback, fragment.getResources(),activity,true);
        task.execute(picture);
    }
}
