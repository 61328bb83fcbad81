/*
 * Handles a click by asking the system for storage write permission on the activity given as the
 * second constructor argument, with request code 0. The result therefore arrives in that
 * activity's onRequestPermissionsResult.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.fenvidex.colouring.PackActivity;

public class WritePermissionListener implements View.OnClickListener {
    public final Activity activity;

    public WritePermissionListener(PackActivity activity, Activity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        String[] permissions = new String[1];
        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int requestCode = 0;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
