/*
 * Stand-in for Login with Amazon's RequestContext (login-with-amazon-sdk): it holds the
 * fragment's authorize listener; answers are handed on at once, so none waits for onResume.
 */
package com.amazon.identity.auth.device.api.workflow;

import android.app.Fragment;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

public class RequestContext {

    public AuthorizeListener listener;

    /**
     * Ignores the fragment; the real create binds the context to it.
     */
    public static RequestContext create(Fragment fragment) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    public void onResume() {
    }
}
