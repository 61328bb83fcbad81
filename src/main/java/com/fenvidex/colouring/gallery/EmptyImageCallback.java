package com.fenvidex.colouring.gallery;

import android.widget.ImageView;

import async.LoadErrorListener;

/**
 * Load listener that ignores both the result and any error.
 */
public class EmptyImageCallback implements LoadErrorListener {

    public EmptyImageCallback(ImageHelper helper) {}

    @Override
    public void onResult(Exception e, Object result) {
        ImageView imageView = (ImageView) result;
    }
}
