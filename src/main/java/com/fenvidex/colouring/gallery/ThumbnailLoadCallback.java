/*
 * Future callback whose onCompleted ignores both the error and the result, so loads finish
 * silently.
 */
package com.fenvidex.colouring.gallery;

import com.koushikdutta.async.future.FutureCallback;

public class ThumbnailLoadCallback implements FutureCallback {

    public ThumbnailLoadCallback(GalleryAdapter galleryAdapter) {
    }

    @Override
    public void onCompleted(Exception e, Object result) {
    }
}
