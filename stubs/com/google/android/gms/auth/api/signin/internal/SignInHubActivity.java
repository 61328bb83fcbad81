/*
 * Stand-in for Google Sign-In's sign-in screen (play-services-auth): it answers the local
 * account at once, in the result extras "googleSignInAccount" and "googleSignInStatus".
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("googleSignInAccount", new GoogleSignInAccount())
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        finish();
    }
}
