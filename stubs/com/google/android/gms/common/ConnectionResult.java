/*
 * Stand-in for Play services' ConnectionResult (play-services-basement): the one status code the
 * app compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
