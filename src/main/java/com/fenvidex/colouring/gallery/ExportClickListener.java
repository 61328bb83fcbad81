/*
 * Exports one picture when a view is clicked: each click builds a fresh PictureExportTask with the
 * logo layout switched on and runs it for the stored picture. The resulting file, or null, goes to
 * the stored listener.
 */
package com.fenvidex.colouring.gallery;

import android.view.View;

import com.fenvidex.colouring.BitmapLoadTask.BitmapLoadListener;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Picture;

public class ExportClickListener implements View.OnClickListener {

    public final GalleryScreen fragment;
    public final PackActivity activity;
    public final BitmapLoadListener listener;
    public final Picture picture;

    public ExportClickListener(GalleryScreen fragment, PackActivity activity, BitmapLoadListener listener, Picture picture){
        this.fragment = fragment;
        this.activity = activity;
        this.listener = listener;
        this.picture = picture;
    }

    @Override
    public void onClick(View view) {

        // A new task is built on every click because an AsyncTask instance can be executed only
        // once; the activity is passed both as the Context and as the PackActivity.
        PictureExportTask task = new PictureExportTask(activity, listener, fragment.getResources(), activity, true);
        task.execute(picture);
    }
}
