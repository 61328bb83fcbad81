package com.fenvidex.colouring.gallery;

import android.widget.ImageView;

import async.LoadErrorListener;

/**
 * Error listener attached to each avatar request in BlockedUserAdapter.
 */
public class AvatarLoadCallback implements LoadErrorListener {

    public AvatarLoadCallback(BlockedUserAdapter blockedUserAdapter) {
    }

    @Override
    public void onResult(Exception e, Object result) {
        ImageView iv = (ImageView)result;
    }
}
