/*
 * Runs when the user confirms the unpublish dialog. It closes the dialog and, if the device is
 * online, posts an unpublish request for the row's post, with UnpublishResultCallback handling the
 * reply.
 */
package com.fenvidex.colouring.gallery;

import android.view.View;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;

import app.ui.ConfirmDialog;
import app.gallery.ImageCache;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.async.future.FutureCallback;

public class ConfirmUnpublishListener implements View.OnClickListener {
    /*package*/ final ConfirmDialog dialog;
    /*package*/ final UnpublishClickListener clickListener;

    public ConfirmUnpublishListener(UnpublishClickListener clickListener,
                                    ConfirmDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so it closes on both the offline and the online path.
        dialog.dismiss();

        FutureCallback callback = new UnpublishResultCallback(this);

        if (!Colouring.isNetworkConnected(clickListener.imageHelper.context)) {
            clickListener.activity.showSnackbar(R.string.no_network, -1, R.color.beanred);
        } else {
            int id = clickListener.post.id;
            String token = ReportService.getClientToken(clickListener.activity);
            // The client token and post id are path segments, so token abc and id 42 give a URL
            // ending in "unpost2/abc/42".
            String url = ImageCache.baseUrl + "/colouring/api/2.0/" + "unpost2/" + token + "/" + id;
            Ion.with(clickListener.activity).load(url).setBodyParameter("foo", "bar").as(String.class).setCallback(callback);
        }
    }


}
