package com.fenvidex.colouring.gallery;

import android.widget.ImageView;

import async.LoadErrorListener;

/**
 * Load error listener built with a GalleryAdapter.
 */
public class ThumbnailLoadCallback implements LoadErrorListener {

    public ThumbnailLoadCallback(GalleryAdapter galleryAdapter) {
    }

    @Override
    public void onResult(Exception e, Object result) {
        ImageView iv = (ImageView)result;
    }
}
