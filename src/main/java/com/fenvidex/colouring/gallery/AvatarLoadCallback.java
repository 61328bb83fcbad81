/*
 * Completion callback for the Ion avatar loads in BlockedUserAdapter; onCompleted ignores both the
 * error and the image view.
 */
package com.fenvidex.colouring.gallery;

import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;

public class AvatarLoadCallback implements FutureCallback<ImageView> {

    public AvatarLoadCallback(BlockedUserAdapter blockedUserAdapter) {
    }

    @Override
    public void onCompleted(Exception e, ImageView result) {
    }
}
