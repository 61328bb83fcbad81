package com.fenvidex.colouring.gallery;

import async.LoadErrorListener;

/**
 * The server's block result is ignored, whether it succeeds or fails.
 */
public class BlockUserCallback implements LoadErrorListener {
    public BlockUserCallback(BlockConfirmClickListener blockConfirmClickListener) {}

    @Override
    public void onResult(Exception e, Object result) {
        // do nothing
    }
}
