/*
 * A load callback with no effect: it ignores both the constructor argument and the completion's
 * exception and result.
 */
package com.fenvidex.colouring.gallery;

import com.koushikdutta.async.future.FutureCallback;

/**
 * Load callback of a comment's avatar; nothing is done when the image has loaded.
 */
public class CommentAvatarCallback implements FutureCallback {

    public CommentAvatarCallback(CommentAdapter commentAdapter) {
    }

    @Override
    public void onCompleted(Exception e, Object result) {
    }
}
