package com.fenvidex.colouring.gallery;

import android.net.Uri;

import com.fenvidex.colouring.server.rest.data.Customer;

import com.facebook.Profile;
import com.facebook.ProfileTracker;

/**
 * Profile tracker that carries a customer and the login callback it belongs to. It fills in the
 * names and avatar once the Facebook profile arrives after the login result.
 */
public class CustomerRequest extends ProfileTracker {

    public final ProfileFragment.GalleryLoginCallback owner;
    public final Customer customer;

    public CustomerRequest(ProfileFragment.GalleryLoginCallback owner, Customer customer) {
        this.owner = owner;
        this.customer = customer;
    }

    @Override
    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
        if (currentProfile == null) {
            return;
        }
        stopTracking();
        customer.setFirstname(currentProfile.getFirstName());
        customer.setSurname(currentProfile.getLastName());
        customer.setName(currentProfile.getName());
        Uri avatarUri = currentProfile.getPictureUri();
        if (avatarUri == null) {
            avatarUri = currentProfile.getProfilePictureUri(150, 150);
        }
        customer.setAvatarUri(avatarUri.toString());
    }
}
