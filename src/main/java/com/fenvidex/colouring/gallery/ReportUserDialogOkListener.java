/*
 * OK handler of the report-user confirm dialog. It closes the dialog held by the report fragment
 * and sends a type 0 report to ReportService, which delivers its result to the confirm callback.
 */
package com.fenvidex.colouring.gallery;

import android.view.View;

import com.koushikdutta.async.future.FutureCallback;

public class ReportUserDialogOkListener implements View.OnClickListener {
    public final ReportUserClickListener clickListener;
    public final FutureCallback callback;

    public ReportUserDialogOkListener(ReportUserClickListener clickListener, FutureCallback callback) {
        this.clickListener = clickListener;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        clickListener.fragment.dialog.dismiss();
        ReportService.reportPicture(clickListener.activity, clickListener.pictureId, 0, callback);
    }
}
