/*
 * Stand-in for the Android Image Cropper's CropImage (com.theartofdev.edmodo:android-image-cropper),
 * which no registry serves any more: picking an image starts the system's image picker; the
 * result goes to the activity under PICK_IMAGE_CHOOSER_REQUEST_CODE.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;

public final class CropImage {

    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;

    public static void startPickImageActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }
}
