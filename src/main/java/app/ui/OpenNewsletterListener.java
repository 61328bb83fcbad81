/*
 * On click, closes the activity's pending dialog first and then asks the activity to open the
 * newsletter.
 */
package app.ui;

import android.view.View;

import com.fenvidex.colouring.PackActivity;

public class OpenNewsletterListener implements android.view.View.OnClickListener {
    public final PackActivity activity;

    public OpenNewsletterListener(PackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pendingDialog.dismiss();
        activity.openNewsletter();
    }
}
