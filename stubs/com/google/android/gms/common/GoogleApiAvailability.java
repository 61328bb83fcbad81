/*
 * Stand-in for Play services' GoogleApiAvailability (play-services-base): the Play services the
 * app calls (sign-in) stand in here, so every check answers SUCCESS and there is no error
 * notification to show.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;

    /** ConnectionResult.SERVICE_MISSING */
    public static final int SERVICE_MISSING = 1;

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }

    public void showErrorNotification(Context context, int errorCode) {
    }
}
