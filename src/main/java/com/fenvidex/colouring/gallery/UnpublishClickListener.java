/*
 * Opens a confirmation dialog before a post is unpublished. The OK button is wired to a
 * ConfirmUnpublishListener, which reads this listener's activity, post and imageHelper to send the
 * request.
 */
package com.fenvidex.colouring.gallery;

import android.view.View;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Post;

import app.ui.ConfirmDialog;

public class UnpublishClickListener implements View.OnClickListener {
    /*package*/ final PackActivity activity;
    /*package*/ final Post post;
    /*package*/ final ImageHelper imageHelper;

    public UnpublishClickListener(ImageHelper imageHelper, PackActivity activity,
                                  Post post) {
        this.imageHelper = imageHelper;
        this.activity = activity;
        this.post = post;
    }

    @Override
    public void onClick(View v) {
        final ConfirmDialog dialog = ConfirmDialog
                .newInstance(activity.getResources().getString(
                                R.string.confirm_unpublish_body),
                        activity.getResources().getString(R.string.ok),
                        activity.getResources().getString(R.string.cancel), null,
                        null);
        View.OnClickListener confirmListener = new ConfirmUnpublishListener(this,
                dialog);
        // The positive listener is set after the dialog is created, because
        // ConfirmUnpublishListener needs the dialog in order to dismiss it.
        dialog.posListen = confirmListener;

        // The confirm title string is used as the fragment tag.
        dialog.show(activity.getFragmentManager(), activity.getResources()
                .getString(R.string.confirm_unpublish_title));
    }
}
