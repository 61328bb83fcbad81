/*
 * OK handler of the duplicate confirm dialog. It closes the dialog held by the report fragment and
 * sends a type 1 report to ReportService, which delivers its result to the confirm callback.
 */
package com.fenvidex.colouring.gallery;

import android.view.View;

import com.koushikdutta.async.future.FutureCallback;

public class ReportDuplicateDialogOkListener implements View.OnClickListener {
    public final ReportDuplicateClickListener clickListener;
    public final FutureCallback callback;

    public ReportDuplicateDialogOkListener(ReportDuplicateClickListener clickListener, FutureCallback callback) {
        this.clickListener = clickListener;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        clickListener.fragment.dialog.dismiss();
        ReportService.reportPicture(clickListener.activity, clickListener.pictureId, 1, callback);
    }
}
