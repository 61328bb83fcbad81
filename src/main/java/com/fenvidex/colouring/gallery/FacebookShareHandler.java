/*
 * Passes an exported picture file, together with the fragment's picture id, to the activity's
 * Facebook share.
 */
package com.fenvidex.colouring.gallery;

import android.graphics.Bitmap;

import com.fenvidex.colouring.BitmapLoadTask;
import com.fenvidex.colouring.PackActivity;

import java.io.File;

/**
 * Hands the exported picture file to the activity's Facebook share. Bitmap and progress events
 * are ignored.
 */
public class FacebookShareHandler implements BitmapLoadTask.BitmapLoadListener {
    public final GalleryScreen frag;
    public final PackActivity activity;

    public FacebookShareHandler(GalleryScreen frag, PackActivity activity) {
        this.frag = frag;
        this.activity = activity;
    }

    @Override public void setProgressValue(int progressValue) {}
    @Override public void onBitmapLoaded(Bitmap image) {}
    /**
     * pictureId is read from frag when the file arrives, not when this handler is built, so it is
     * the fragment's value at that moment.
     */
    @Override public void onFileLoaded(File file) { activity.shareToFacebook(file, frag.pictureId); }
}
