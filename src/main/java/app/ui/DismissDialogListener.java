/*
 * Click handler that closes whichever dialog the activity currently holds in pendingDialog; that
 * field must be set when the click arrives.
 */
package app.ui;

import android.view.View;

import com.fenvidex.colouring.PackActivity;

public class DismissDialogListener implements android.view.View.OnClickListener {
    public final PackActivity activity;

    public DismissDialogListener(PackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pendingDialog.dismiss();
    }
}
