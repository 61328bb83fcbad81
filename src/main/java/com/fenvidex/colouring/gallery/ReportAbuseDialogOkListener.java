package com.fenvidex.colouring.gallery;

import android.view.View;

import async.LoadErrorListener;

/**
 * OK handler of the report-abuse confirmation. It closes the dialog and sends report type 2 for
 * the picture.
 */
public class ReportAbuseDialogOkListener implements View.OnClickListener {
    public final ReportAbuseClickListener clickListener;
    public final LoadErrorListener callback;

    public ReportAbuseDialogOkListener(ReportAbuseClickListener clickListener, LoadErrorListener callback) {
        this.clickListener = clickListener;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // ReportAbuseClickListener sets the dialog field before showing it.
        clickListener.fragment.dialog.dismiss();
        CustomerSession.reportPicture(clickListener.activity, 2, clickListener.pictureId, callback);
    }
}
