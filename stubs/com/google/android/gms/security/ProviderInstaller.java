/*
 * Stand-in for Play services' ProviderInstaller (com.google.android.gms:play-services-basement):
 * this host has no Play services, so there is no security provider to install.
 */
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {

    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        throw new GooglePlayServicesNotAvailableException(GoogleApiAvailability.SERVICE_MISSING);
    }
}
