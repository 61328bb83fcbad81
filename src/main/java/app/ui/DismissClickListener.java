/*
 * Dialog button listener that closes its dialog whenever any of its buttons is clicked.
 */
package app.ui;

import android.content.DialogInterface;

import com.fenvidex.colouring.PackActivity;

public class DismissClickListener implements DialogInterface.OnClickListener {




    public DismissClickListener(final PackActivity activity) {
        super();
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
