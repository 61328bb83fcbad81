package com.fenvidex.colouring.gallery;

import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.User;

/**
 * Handles the result of Amazon sign-in for the profile screen.
 */
public class AmazonAuthListener implements Listener<User, AuthError> {
    public final ProfileFragment owner;

    public AmazonAuthListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onError(AuthError authError) {

    }

    @Override
    public void onSuccess(User user) {
        // Success

        final String name = user.getUserName();
        final String email = user.getUserEmail();
        // The Amazon user id becomes the customer token.
        final String token = user.getUserId();
        // Handler to run code (user login) on the main thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The login task updates views and messages, so it is posted to the main looper.
        mainHandler.post(new AmazonLoginTask(this,name,email,token));

    }
}
