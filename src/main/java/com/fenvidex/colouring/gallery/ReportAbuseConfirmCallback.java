/*
 * After ReportService finishes without an error, stores a type 2 report for the picture locally,
 * so later attempts end with the "already reported" snackbar.
 */
package com.fenvidex.colouring.gallery;

import com.koushikdutta.async.future.FutureCallback;

public class ReportAbuseConfirmCallback implements FutureCallback {
    public final ReportAbuseClickListener clickListener;

    public ReportAbuseConfirmCallback(ReportAbuseClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCompleted(Exception e, Object result) {
        if(e == null) clickListener.database.insertReport(clickListener.database.getWritableDatabase(), clickListener.pictureId, 2);
    }
}
