/*
 * Handles clicks on the feedback button. It dismisses the activity's pending dialog first and then
 * calls PackActivity.sendFeedback with the fixed "(ne)" tag.
 */
package app.ui;

import android.view.View;

import com.fenvidex.colouring.PackActivity;

public class SendFeedbackListener implements View.OnClickListener {
    public final PackActivity activity;

    public SendFeedbackListener(PackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pendingDialog.dismiss();
        activity.sendFeedback("(ne)");
    }
}
