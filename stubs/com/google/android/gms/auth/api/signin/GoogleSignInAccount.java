/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth): the one local account
 * the stand-in sign-in answers. Parcelable so that it travels in the sign-in result intent, which
 * stays inside this process.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class GoogleSignInAccount implements Parcelable {

    public String getId() {
        return "100000000000000000001";
    }

    public String getIdToken() {
        return "local-id-token";
    }

    public String getEmail() {
        return "local.user@example.com";
    }

    public String getDisplayName() {
        return "Local User";
    }

    public String getGivenName() {
        return "Local";
    }

    public String getFamilyName() {
        return "User";
    }

    public Uri getPhotoUrl() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
