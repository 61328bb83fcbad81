/*
 * Handles the block button of BlockUserDialog: it closes that dialog and asks for confirmation,
 * carrying the blocked customer's md5, name and avatar URL on to BlockConfirmClickListener.
 */
package com.fenvidex.colouring.gallery;

import android.view.View;

import app.ui.ConfirmDialog;
import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;

public class BlockButtonClickListener implements View.OnClickListener {
    public final BlockUserDialog dialog;
    public final CommentReportHelper blockStore;
    public final String customerMd5;
    public final String customerName;
    public final String customerAvatarUrl;
    public final PackActivity activity;

    public BlockButtonClickListener(BlockUserDialog dialog, CommentReportHelper blockStore, String customerMd5, String customerName, String customerAvatarUrl, PackActivity aActivity) {
        this.dialog = dialog;
        this.blockStore = blockStore;
        this.customerMd5 = customerMd5;
        this.customerName = customerName;
        this.customerAvatarUrl = customerAvatarUrl;
        this.activity = aActivity;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Kept on the dialog so BlockConfirmClickListener can dismiss it. Only OK gets a listener,
        // and it receives this object to reach the customer data and the dialog.
        dialog.confirmDialog = ConfirmDialog.newInstance(dialog.getResources().getString(R.string.block_user_body),
                dialog.getResources().getString(R.string.ok),
                dialog.getResources().getString(R.string.cancel),
                new BlockConfirmClickListener(this),
                null);
        dialog.confirmDialog.show(dialog.getFragmentManager(), "");
    }

}
