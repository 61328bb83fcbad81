/*
 * Stand-in for Google Sign-In's GoogleSignInApi (play-services-auth), a sign-in service that is
 * not rebuilt here: the sign-in intent opens the stand-in SignInHubActivity, which answers the
 * local account at once; signing out has nothing to undo.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    public void signOut(GoogleApiClient client) {
    }
}
