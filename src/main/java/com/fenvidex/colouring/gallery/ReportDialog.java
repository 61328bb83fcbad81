/*
 * Shows four choices for a comment and turns the tapped one into an action. Blocking the author
 * hands off to BlockUserDialog with a completed avatar URL. The three report choices call
 * ReportService.reportComment only after checking that the user has a client token. The dialog
 * closes on any tap, and a failed report shows only a snackbar.
 */
package com.fenvidex.colouring.gallery;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
import com.koushikdutta.async.future.FutureCallback;

import app.gallery.ImageCache;

/**
 * The comment variant of ReportDialogFragment, for one comment of CommentsFragment; its arguments
 * are COMMENT_ID, POST_CUSTOMER_MD5, CUSTOMER_NAME and CUSTOMER_AVATAR_URL. Reporting the user, a
 * copy or abuse sends reportComment with flag 0, 1 or 2; blocking the user opens BlockUserDialog
 * for the comment's author.
 */
public class ReportDialog extends ReportDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated into the dialog's container. All four buttons share onClick, which tells them
        // apart by view id.
        View rootView = inflater.inflate(R.layout.gallery_report_dialog, container);
        rootView.findViewById(R.id.reportUser).setOnClickListener(this);
        rootView.findViewById(R.id.duplicate).setOnClickListener(this);
        rootView.findViewById(R.id.abuse).setOnClickListener(this);
        rootView.findViewById(R.id.blockUserFromComment).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before anything else, so every choice closes the dialog, including one that
        // ends in the login prompt.
        dismiss();
        final PackActivity activity = (PackActivity) getActivity();
        Bundle args = getArguments();
        if (v.getId() == R.id.blockUserFromComment) {
            // BlockUserDialog takes the author as CUSTOMER_MD5 and a full avatar URL.
            String avatarUrl = args.getString("CUSTOMER_AVATAR_URL");
            // A relative path gets the gallery base URL prefixed, so "a/b.png" becomes
            // getGalleryUrl plus "a/b.png". A value already starting with "http" is kept, and null
            // stays null.
            if (avatarUrl != null && !avatarUrl.startsWith("http")) {
                avatarUrl = ImageCache.getGalleryUrl(activity) + avatarUrl;
            }
            DialogFragment blockDialog = new BlockUserDialog();
            Bundle blockArgs = new Bundle();
            blockArgs.putString("CUSTOMER_MD5", args.getString("POST_CUSTOMER_MD5"));
            blockArgs.putString("CUSTOMER_NAME", args.getString("CUSTOMER_NAME"));
            blockArgs.putString("CUSTOMER_AVATAR_URL", avatarUrl);
            blockDialog.setArguments(blockArgs);
            blockDialog.show(activity.getFragmentManager(), "d");
            return;
        }
        // reportComment names the reporter by the client token.
        if (ReportService.getClientToken(activity) == null) {
            activity.showSnackbar(R.string.login_to_report_comment, 0, R.color.beanred);
            return;
        }
        // Any view other than reportUser and duplicate maps to 2, and among the wired buttons that
        // is only abuse.
        int flag = v.getId() == R.id.reportUser ? 0 : v.getId() == R.id.duplicate ? 1 : 2;
        ReportService.reportComment(activity, args.getInt("COMMENT_ID"), flag, new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Success gives no feedback. Only an error shows the comms_error snackbar.
                if (e != null) {
                    activity.showSnackbar(R.string.comms_error, -1, R.color.beanred);
                }
            }
        });
    }
}
