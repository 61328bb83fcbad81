/*
 * Image-load callback that re-enables the profile save button, with black text, once the load
 * succeeds; on an error the button stays as it was.
 */
package com.fenvidex.colouring.gallery;

import android.graphics.Color;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;

public class ButtonEnableCallback implements FutureCallback {
    public final ProfileFragment owner;

    public ButtonEnableCallback(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(Exception e, Object result) {
        ImageView imageView = (ImageView) result;
        if (e == null) { // success
            owner.saveButton.setEnabled(true);
            owner.saveButton.setTextColor(Color.BLACK);
        }
    }
}
