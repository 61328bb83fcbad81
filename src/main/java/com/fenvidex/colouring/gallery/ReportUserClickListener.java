/*
 * Handles the report-user button of the report dialog. It closes that dialog, then stops with a
 * snackbar if the user is not logged in or the picture already has a local report. Otherwise it
 * opens a ConfirmDialog whose OK listener sends a type 0 report through ReportService. On success,
 * ReportUserConfirmCallback stores the report locally.
 */
package com.fenvidex.colouring.gallery;

import android.view.View;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;

import com.koushikdutta.async.future.FutureCallback;
import app.ui.ConfirmDialog;

public class ReportUserClickListener implements View.OnClickListener {
    public final ReportDialogFragment fragment;
    public final PackActivity activity;
    public final CommentReportHelper database;
    public final int pictureId;

    public ReportUserClickListener(ReportDialogFragment fragment, PackActivity activity, CommentReportHelper database, int pictureId) {
        super();
        this.fragment = fragment;
        this.activity = activity;
        this.database = database;
        this.pictureId = pictureId;
    }

    @Override
    public void onClick(View v) {
        // The report dialog is closed first, so only the snackbar or the confirm dialog remains on
        // screen.
        fragment.dismiss();
        if(!PackActivity.isLoggedIn(activity)) {
            activity.showSnackbar(R.string.login_to_report_picture, 0, R.color.beanred);
            return;
        }
        // Any earlier local report of this picture, of whatever type, stops a new one.
        if(database.isReported(database.getReadableDatabase(), pictureId)) {
            activity.showSnackbar(R.string.already_reported, -1, R.color.greenapple);
            return;
        }
        final FutureCallback callback = new ReportUserConfirmCallback(this);
        String body = fragment.getResources().getString(R.string.report_user_body);
        String ok = fragment.getResources().getString(R.string.ok);
        String cancel = fragment.getResources().getString(R.string.cancel);
        View.OnClickListener okListener = new ReportUserDialogOkListener(this, callback);
        View.OnClickListener cancelListener = null;
        // Stored on the fragment because ReportUserDialogOkListener reads it from there to dismiss
        // the dialog.
        fragment.dialog = ConfirmDialog.newInstance(body, ok, cancel, okListener, cancelListener);
        fragment.dialog.show(fragment.getFragmentManager(), "");
    }
}
