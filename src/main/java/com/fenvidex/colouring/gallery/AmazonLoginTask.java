package com.fenvidex.colouring.gallery;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.server.rest.data.Customer;

import java.util.concurrent.ExecutionException;

/**
 * Runs on the main thread. It builds an AMAZON customer from the sign-in data and logs it in with
 * the backend.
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
        ProfileFragment owner = listener.owner;
        Customer customer = new Customer();
        customer.setType("AMAZON");
        customer.setCustomerToken(token);
        customer.setName(name);
        customer.setEmail(email);
        PackActivity activity = (PackActivity) owner.getActivity();
        try {
            // A null result and both exceptions all lead to the same backend error message.
            Customer loggedIn = ReportService.registerCustomer(activity, customer);
            if (loggedIn != null) {
                // The customer is stored before the profile view is redrawn.
                owner.storeCustomer(activity, loggedIn);
                activity.showSnackbar(R.string.amazonConnected, -1, R.color.greenapple);
                // Login state is checked again from the stored preferences rather than assumed.
                if (PackActivity.isLoggedIn(activity)) {
                    owner.showLoggedInView(activity, owner.rootView);
                } else {
                    owner.showLoggedOutView(activity, owner.rootView);
                }
            } else {
                activity.showSnackbar(R.string.backendError, -1, R.color.beanred);
            }
        } catch (ExecutionException e) {
            activity.showSnackbar(R.string.backendError, -1, R.color.beanred);
        } catch (InterruptedException e) {
            activity.showSnackbar(R.string.backendError, -1, R.color.beanred);
        }
    }
}
