/*
 * Carries out a confirmed block: the user is always saved in the local block store first, and the
 * server is told as well only when a client token exists and the network is up.
 */
package com.fenvidex.colouring.gallery;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.fenvidex.colouring.Colouring;

public class BlockConfirmClickListener implements View.OnClickListener {
    public final BlockButtonClickListener outer;

    public BlockConfirmClickListener(BlockButtonClickListener blockButtonClickListener) {
        this.outer = blockButtonClickListener;
    }

    @Override
    public void onClick(View v) {
        outer.dialog.confirmDialog.dismiss();
        SQLiteDatabase db = outer.blockStore.getWritableDatabase();
        outer.blockStore.insertBlock(db, outer.customerMd5, outer.customerName, outer.customerAvatarUrl);
        if (ReportService.getClientToken(outer.activity) != null && Colouring.isNetworkConnected(outer.activity)) { // send to server
            // The server's answer goes to BlockUserCallback, which ignores it, so a failed send
            // leaves only the local block.
            ReportService.setBlockedUser(outer.activity, outer.customerMd5,true, new BlockUserCallback(this));

        }
    }


}
