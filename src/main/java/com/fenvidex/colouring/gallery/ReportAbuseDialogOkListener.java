/*
 * OK handler of the abuse confirm dialog. It closes the dialog held by the report fragment and
 * sends a type 2 report to ReportService, which delivers its result to the confirm callback.
 */
package com.fenvidex.colouring.gallery;

import android.view.View;

import com.koushikdutta.async.future.FutureCallback;

public class ReportAbuseDialogOkListener implements View.OnClickListener {
    public final ReportAbuseClickListener clickListener;
    public final FutureCallback callback;

    public ReportAbuseDialogOkListener(ReportAbuseClickListener clickListener, FutureCallback callback) {
        this.clickListener = clickListener;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        clickListener.fragment.dialog.dismiss();
        ReportService.reportPicture(clickListener.activity, clickListener.pictureId, 2, callback);
    }
}
