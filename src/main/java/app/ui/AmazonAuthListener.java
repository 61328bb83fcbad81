/*
 * Receives the success and error callbacks of an Amazon identity authorization request and does
 * nothing with either; the activity given to the constructor is not kept.
 */
package app.ui;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.fenvidex.colouring.PackActivity;

public class AmazonAuthListener implements Listener<Void, AuthError> {

    public AmazonAuthListener(PackActivity ctx) {
    }

    @Override
    public void onSuccess(Void aVoid) {
    }

    @Override
    public void onError(AuthError authError) {
    }
  }
