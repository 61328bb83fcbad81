/*
 * Handles clicks on the email share button. With storage write permission, it frames the bitmap
 * currently shown in imageView through saveShareImage and hands the saved file to
 * PackActivity.shareImageByEmail. Without the permission, it only asks the activity to request it.
 */
package app.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.fenvidex.colouring.PackActivity;
import com.koushikdutta.ion.Ion;

import java.io.File;

public class EmailShareListener implements View.OnClickListener {

    public final ZoomImageFragment fragment;
    public final PackActivity activity;
    public final ImageView imageView;
    public final String pictureAppId;
    public final String name;

    public EmailShareListener(ZoomImageFragment fragment, PackActivity activity, ImageView imageView, String pictureAppId, String name) {
        this.fragment = fragment;
        this.activity = activity;
        this.imageView = imageView;
        this.pictureAppId = pictureAppId;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        // A click made without the permission shares nothing, so the user has to tap again after
        // granting it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestStoragePermission();
        }
        else {
            // Ion returns the bitmap it loaded into the view, and saveShareImage writes the framed
            // copy to the Pictures folder before the share.
            Bitmap image = Ion.with(imageView).getBitmap();
            File sharedImage = ZoomImageFragment.saveShareImage(fragment, activity, image, pictureAppId, name);
            activity.shareImageByEmail(sharedImage, pictureAppId);
        }
    }
}
