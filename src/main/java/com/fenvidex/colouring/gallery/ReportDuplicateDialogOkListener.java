package com.fenvidex.colouring.gallery;

import android.view.View;

import async.LoadErrorListener;

/**
 * OK handler of the report-duplicate confirmation. It closes the dialog and sends report type 1
 * for the picture.
 */
public class ReportDuplicateDialogOkListener implements View.OnClickListener {
    public final ReportDuplicateClickListener clickListener;
    public final LoadErrorListener callback;

    public ReportDuplicateDialogOkListener(ReportDuplicateClickListener clickListener, LoadErrorListener callback) {
        this.clickListener = clickListener;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // ReportDuplicateClickListener sets the dialog field before showing it.
        clickListener.fragment.dialog.dismiss();
        CustomerSession.reportPicture(clickListener.activity, 1, clickListener.pictureId, callback);
    }
}
