/*
 * After ReportService finishes without an error, stores a type 0 report for the picture locally,
 * so later attempts end with the "already reported" snackbar.
 */
package com.fenvidex.colouring.gallery;

import com.koushikdutta.async.future.FutureCallback;

public class ReportUserConfirmCallback implements FutureCallback {
    public final ReportUserClickListener clickListener;

    public ReportUserConfirmCallback(ReportUserClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCompleted(Exception e, Object result) {
        if(e == null) clickListener.database.insertReport(clickListener.database.getWritableDatabase(), clickListener.pictureId, 0);
    }
}
