/*
 * Handles clicks on the rate button. It closes the activity's pending dialog and then opens
 * StoreLinks.appStoreUri in the store app.
 */
package app.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.fenvidex.colouring.PackActivity;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RateAppListener implements View.OnClickListener {
    public final PackActivity activity;

    public RateAppListener(PackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pendingDialog.dismiss();
        // On API 21 and later the store page opens as its own document in recents, while older
        // versions get the clear-when-task-reset flag instead.
        final int flags =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        : Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        Intent intent = new Intent(Intent.ACTION_VIEW, StoreLinks.appStoreUri);
        intent.addFlags(flags);
        // Restricts the view intent to the store package instead of letting any handler or chooser
        // take it.
        intent.setPackage("com.android.vending");
        activity.startActivity(intent);
    }
}
