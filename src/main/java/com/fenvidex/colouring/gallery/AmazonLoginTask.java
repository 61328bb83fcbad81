/*
 * Registers a signed-in Amazon user with the backend off the main thread, then reports the outcome
 * on the UI thread. It reaches the owning ProfileFragment through the listener and builds the
 * customer from the three strings. The customer is stored on the fragment only when registration
 * returns one.
 */
package com.fenvidex.colouring.gallery;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.server.rest.data.Customer;

import java.util.concurrent.ExecutionException;

/**
 * Runs on its own thread. It builds an AMAZON customer from the sign-in data and logs it in with
 * the backend, then shows the result on the main thread.
 */
public class AmazonLoginTask implements Runnable
{
    public final AmazonAuthListener listener;
    public final String name;
    public final String email;
    public final String token;

    /**
     * data from Amazon
     */
    public AmazonLoginTask(AmazonAuthListener listener, String name, String email, String token) {
        this.listener = listener;
        this.name = name;
        this.email = email;
        this.token = token;
    }

    @Override
    public void run() {
        final ProfileFragment owner = listener.owner;
        Customer customer = new Customer();
        // The token passed in is the Amazon user id, sent as the customer token with type AMAZON.
        customer.setType("AMAZON");
        customer.setCustomerToken(token);
        customer.setName(name);
        customer.setEmail(email);
        final PackActivity activity = (PackActivity) owner.getActivity();
        Customer registered = null;
        // Either caught exception leaves registered null, so a failed or interrupted call ends in
        // the backend error snackbar.
        try {
            registered = ReportService.registerCustomer(activity, customer);
        } catch (ExecutionException e) {
        } catch (InterruptedException e) {
        }
        final Customer loggedIn = registered;
        // Views and snackbars may only be touched on the main thread, so the result is handed over
        // here. loggedIn is a final copy because the inner class needs one.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loggedIn != null) {
                    owner.storeCustomer(activity, loggedIn);
                    activity.showSnackbar(R.string.amazonConnected, -1, R.color.greenapple);
                    if (PackActivity.isLoggedIn(activity)) {
                        owner.showLoggedInView(activity, owner.rootView);
                    } else {
                        owner.showLoggedOutView(activity, owner.rootView);
                    }
                } else {
                    activity.showSnackbar(R.string.backendError, -1, R.color.beanred);
                }
            }
        });
    }
}
