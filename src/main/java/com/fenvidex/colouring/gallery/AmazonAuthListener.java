package com.fenvidex.colouring.gallery;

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
        // The login task waits for the backend's answer, so it runs on its own thread; it posts
        // its view updates and messages to the main looper.
        new Thread(new AmazonLoginTask(this,name,email,token)).start();

    }
}
