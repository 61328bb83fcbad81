package com.fenvidex.colouring.gallery;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.server.rest.data.Customer;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

/**
 * Callback of the Facebook "me" request that carries the login callback and the customer. It
 * completes the Facebook login: registers the customer with the backend, stores it and redraws
 * the profile screen.
 */
public class CustomerHolder implements GraphRequest.GraphJSONObjectCallback {

    public final ProfileFragment.GalleryLoginCallback owner;
    public final Customer customer;

    public CustomerHolder(ProfileFragment.GalleryLoginCallback owner, Customer customer) {
        this.owner = owner;
        this.customer = customer;
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        ProfileFragment fragment = owner.fragment;
        PackActivity packActivity = (PackActivity) fragment.getActivity();
        // The "me" answer holds id, name and email; the id is already the customer token.
        if (object != null) {
            if (customer.getName() == null) {
                customer.setName(object.optString("name", null));
            }
            customer.setEmail(object.optString("email", null));
        }
        try {
            Customer registered = ReportService.registerCustomer(packActivity, customer);
            fragment.storeCustomer(packActivity, registered);
            if (PackActivity.isLoggedIn(packActivity)) {
                fragment.showLoggedInView(packActivity, fragment.rootView);
            } else {
                fragment.showLoggedOutView(packActivity, fragment.rootView);
            }
            packActivity.showSnackbar(R.string.facebookConnected, -1, R.color.greenapple);
        } catch (Exception e) {
            e.printStackTrace();
            packActivity.showSnackbar(R.string.backendError, -1, R.color.beanred);
        }
    }
}
