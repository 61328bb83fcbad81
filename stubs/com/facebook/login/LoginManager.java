/*
 * Stand-in for the Facebook SDK's LoginManager (facebook-login), a sign-in service that is not
 * rebuilt here: logging in signs in one local account at once (no Facebook app, no web page),
 * reports it to the registered callback, then sets its profile, as the SDK does after a login.
 */
package com.facebook.login;

import android.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class LoginManager {

    public static final String USER_ID = "100000000000001";
    public static final String NAME = "Local User";
    public static final String EMAIL = "local.user@example.com";

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logIn(Fragment fragment, Collection<String> permissions) {
        long now = System.currentTimeMillis();
        AccessToken token = new AccessToken("local-access-token", USER_ID, new Date(now + 60L * 24 * 3600 * 1000), new Date(now));
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token, new HashSet<>(permissions)));
        }
        Profile.setCurrentProfile(new Profile(USER_ID, "Local", "User", NAME));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
