/*
 * Stand-in for the Facebook SDK's ProfileTracker (facebook-core): tracks from its creation until
 * stopTracking, told by Profile.setCurrentProfile.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    static final List<ProfileTracker> tracking = new ArrayList<>();

    public ProfileTracker() {
        tracking.add(this);
    }

    public void stopTracking() {
        tracking.remove(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
