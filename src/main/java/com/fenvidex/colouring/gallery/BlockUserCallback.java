/*
 * Completion callback for the block request sent to the server; it ignores both the result and any
 * error.
 */
package com.fenvidex.colouring.gallery;

import com.koushikdutta.async.future.FutureCallback;

public class BlockUserCallback implements FutureCallback {
    public BlockUserCallback(BlockConfirmClickListener blockConfirmClickListener) {}

    @Override
    public void onCompleted(Exception e, Object result) {
        // do nothing
    }
}
