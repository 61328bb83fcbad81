/*
 * Starts a PictureExportTask for one picture when its view is clicked. It passes the activity, the
 * given BitmapLoadListener and the gallery screen's resources to the task.
 */
package com.fenvidex.colouring.gallery;

import android.view.View;

import com.fenvidex.colouring.BitmapLoadTask;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Picture;

public class PictureShareClickListener implements View.OnClickListener {
    public final GalleryScreen owner;
    public final PackActivity activity;
    public final BitmapLoadTask.BitmapLoadListener callback;
    public final Picture picture;

    public PictureShareClickListener(GalleryScreen owner, PackActivity activity, BitmapLoadTask.BitmapLoadListener callback, Picture picture) {
        this.owner = owner;
        this.activity = activity;
        this.callback = callback;
        this.picture = picture;
    }

    @Override
    public void onClick(View v) {
        // A new task is built and executed on every click, so repeated clicks start separate
        // exports of the same picture.
        new PictureExportTask(activity, callback, owner.getResources(), activity, true).execute(new Picture[]{picture});
    }
}
