/*
 * Stand-in for the Facebook SDK's Profile (facebook-core): the profile of the local account,
 * which has no picture of its own (its picture address is empty, which the server keeps as no
 * avatar). Setting the current profile tells the profile trackers.
 */
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;

public class Profile {

    private static Profile current;

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String name;

    public Profile(String id, String firstName, String lastName, String name) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.tracking)) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public Uri getPictureUri() {
        return null;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.EMPTY;
    }
}
