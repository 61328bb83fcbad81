/*
 * Starts an export of one picture when its view is clicked, and the given BitmapLoadListener
 * receives the result.
 */
package com.fenvidex.colouring.gallery;

import android.view.View;

import com.fenvidex.colouring.BitmapLoadTask;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Picture;

public class EmailClickListener implements View.OnClickListener {
    public final GalleryScreen fragment;
    public final PackActivity activity;
    public final BitmapLoadTask.BitmapLoadListener callback;
    public final Picture picture;

    public EmailClickListener(GalleryScreen fragment, PackActivity colouringActivity, BitmapLoadTask.BitmapLoadListener callback, Picture picture) {
        this.fragment = fragment;
        this.activity = colouringActivity;
        this.callback = callback;

        this.picture = picture;
    }

    @Override
    public void onClick(View v) {
        // Exports just this picture with the last flag true, where the share listener passes
        // false. The activity fills both activity parameters.
        new PictureExportTask(activity, callback, fragment.getResources(), activity, true).execute(new Picture[]{picture});
    }
}
