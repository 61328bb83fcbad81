/*
 * Full-screen dialog for one user named in its arguments, with two actions: block that user or
 * list the users already blocked. It reads the customer's md5, name and avatar URL and opens a
 * CommentReportHelper. It hands both to BlockButtonClickListener, which then drives the confirm
 * step. The helper is closed again when the dialog is dismissed.
 */
package com.fenvidex.colouring.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import app.ui.ConfirmDialog;
import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;

public class BlockUserDialog extends DialogFragment {

    /**
     * Set by BlockButtonClickListener and dismissed by BlockConfirmClickListener.
     */
    public ConfirmDialog confirmDialog;
    /**
     * Null until onCreateView runs; onDismiss checks for null before closing it.
     */
    public CommentReportHelper blockStore=null;

    @Override
    public void onAttach(Activity activity) {
       super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title must be dropped before content is set. The transparent background and
        // full-size window let the inflated layout draw the whole screen.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.gallery_block_dialog, container);
        // The opener must set these three keys; a missing key yields null, which is passed on as
        // is.
        String customerMd5 = getArguments().getString("CUSTOMER_MD5");
        String customerName = getArguments().getString("CUSTOMER_NAME");
        String customerAvatarUrl = getArguments().getString("CUSTOMER_AVATAR_URL");
        final PackActivity activity = (PackActivity) getActivity();

        blockStore = new CommentReportHelper(activity);
        Button blockButton = (Button) dialog.findViewById(R.id.blockUser);
        blockButton.setOnClickListener(new BlockButtonClickListener(this, blockStore, customerMd5, customerName, customerAvatarUrl,activity));

        Button viewButton = (Button)dialog.findViewById(R.id.viewBlockedUsers);
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog closes before the blocked-users list opens, so the two are never
                // shown together.
                dismiss();
                DialogFragment dialog = new BlockedUsersDialog();
                Bundle bundle = new Bundle();
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), "d");
            }
        });

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Covers a dismiss that happens before the view, and so the helper, was created.
        if (blockStore!=null) {
            blockStore.close();
        }
    }


}
