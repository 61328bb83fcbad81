/*
 * Swaps the activity's current dialog for a feedback prompt. On click it closes the old dialog,
 * stores a new ConfirmDialog whose OK button runs SendFeedbackListener, and shows it.
 */
package app.ui;

import android.view.View;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;

public class FeedbackClickListener implements android.view.View.OnClickListener {
    public final PackActivity activity;

    public FeedbackClickListener(PackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The old dialog is closed before the field is overwritten, because afterwards no
        // reference to it is left to dismiss it.
        activity.pendingDialog.dismiss();
        activity.pendingDialog = ConfirmDialog.newInstance(activity.getResources().getString(R.string.feedbackDialogMsg),
                activity.getResources().getString(R.string.ok),
                activity.getResources().getString(R.string.cancel),
                new SendFeedbackListener(activity), null);
        activity.pendingDialog.show(activity.getFragmentManager(), activity.getResources().getString(R.string.palette_reset));
    }
}
