/*
 * Completion callback for the unlock dialog's remote thumbnail load; it ignores both the error and
 * the loaded image.
 */
package app.ui;

import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;

public class PictureLoadCallback implements FutureCallback<ImageView> {
    public PictureLoadCallback(UnlockPictureDialog f) {
    }

    @Override
    public void onCompleted(Exception e, ImageView obj) {
    }
}
