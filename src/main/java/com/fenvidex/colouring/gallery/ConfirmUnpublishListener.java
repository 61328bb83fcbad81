package com.fenvidex.colouring.gallery;

import android.view.View;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;

import app.ui.ConfirmDialog;
import imageloading.ContextHolder;
import imageloading.ImageLoader;
import imageloading.RequestBuilder;
import app.gallery.ImageCache;
import tasks.ImageRequestTask;
import tasks.LoadErrorListener;

/**
 * Positive button of the unpublish confirmation. It sends the unpost request for the post held by
 * clickListener.
 */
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
        // The dialog is dismissed first, so it closes even when offline and no request is sent.
        dialog.dismiss();

        LoadErrorListener callback = new UnpublishResultCallback(this);

        if (!Colouring.isNetworkConnected(clickListener.imageHelper.context2)) {
            clickListener.activity.showSnackbar(R.string.no_network, -1, R.color.beanred);
        } else {
            int id = clickListener.post.id;
            String token = CustomerSession.getClientToken(clickListener.activity);
            // For example: baseUrl + "/colouring/api/2.0/unpost2/<token>/42" for post 42.
            String url = ImageCache.baseUrl + "/colouring/api/2.0/" + "unpost2/" + token + "/" + id;
            ImageLoader asyncLoader = ImageLoader.forContext(clickListener.activity);
            RequestBuilder vm = new RequestBuilder(ContextHolder.of(clickListener.activity), asyncLoader);
            vm.load("GET", url);
            vm.addParameter("foo", "bar");
            ImageRequestTask task = (ImageRequestTask) vm.asType(String.class);
            task.setCallback(callback);
        }
    }


}
