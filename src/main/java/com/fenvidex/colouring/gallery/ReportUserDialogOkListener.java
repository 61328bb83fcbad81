package com.fenvidex.colouring.gallery;

import android.view.View;

import async.LoadErrorListener;

/**
 * OK handler of the report-user confirmation. It closes the dialog and sends report type 0 for the
 * picture.
 */
public class ReportUserDialogOkListener implements View.OnClickListener {
    public final ReportUserClickListener clickListener;
    public final LoadErrorListener callback;

    public ReportUserDialogOkListener(ReportUserClickListener clickListener, LoadErrorListener callback) {
        this.clickListener = clickListener;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // ReportUserClickListener sets the dialog field before showing it.
        clickListener.fragment.dialog.dismiss();
        CustomerSession.reportPicture(clickListener.activity, 0, clickListener.pictureId, callback);
    }
}
