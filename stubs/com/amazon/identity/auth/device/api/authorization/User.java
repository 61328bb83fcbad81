/*
 * Stand-in for Login with Amazon's User (login-with-amazon-sdk): fetching the user answers the
 * one local account at once.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public class User {

    public static void fetch(Context context, Listener<User, AuthError> listener) {
        listener.onSuccess(new User());
    }

    /**
     * Fixed strings; the real User returns the signed-in profile's values.
     */
    public String getUserName() {
        return "Local User";
    }

    public String getUserEmail() {
        return "local.user@example.com";
    }

    public String getUserId() {
        return "amzn1.account.LOCALUSER";
    }
}
