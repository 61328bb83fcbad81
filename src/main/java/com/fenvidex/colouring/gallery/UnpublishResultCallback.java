/*
 * Reports the unpublish result: on success it shows a snackbar and reloads the second dynamic
 * gallery, and on failure it shows a communications error snackbar.
 */
package com.fenvidex.colouring.gallery;

import com.fenvidex.coloring.R;

import app.gallery.GalleryStore;
import com.koushikdutta.async.future.FutureCallback;

public class UnpublishResultCallback implements FutureCallback {
    private final ConfirmUnpublishListener confirmListener;

    public UnpublishResultCallback(ConfirmUnpublishListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onCompleted(Exception error, Object result) {

        if (error == null) {

            confirmListener.clickListener.activity.showSnackbar(R.string.unpublish_done, -1, R.color.greenapple);

            // This reloads the second dynamic gallery, whereas follow changes reload the first.
            GalleryStore.reloadGallery(confirmListener.clickListener.activity,
                    GalleryStore.secondDynamicGallery);

        } else {

            confirmListener.clickListener.activity.showSnackbar(R.string.comms_error, -1, R.color.beanred);

        }
    }

}
