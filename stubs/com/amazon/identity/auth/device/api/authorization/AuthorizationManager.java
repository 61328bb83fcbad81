/*
 * Stand-in for Login with Amazon's AuthorizationManager (login-with-amazon-sdk), a sign-in
 * service that is not rebuilt here: authorizing succeeds at once (no browser, no consent page)
 * and signing out always succeeds.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public class AuthorizationManager {

    public static void authorize(AuthorizeRequest request) {
        // Calls onSuccess before authorize returns; the real one answers later.
        request.requestContext.listener.onSuccess(new AuthorizeResult());
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        listener.onSuccess(null);
    }
}
