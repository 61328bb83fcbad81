/*
 * Image-load callback that ignores both the loaded view and any error.
 */
package com.fenvidex.colouring.gallery;

import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;

public class EmptyImageCallback implements FutureCallback<ImageView> {

    public EmptyImageCallback(ImageHelper helper) {}

    @Override
    public void onCompleted(Exception e, ImageView result) {
    }
}
