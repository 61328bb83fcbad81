/*
 * Handles the server's reply to a name update sent by ProfileSaveListener. On success it shows a
 * confirmation snackbar and saves the returned name under "clientName" in the default preferences.
 * If the fragment in the container is a ProfileFragment, it then refills the name field from those
 * preferences and disables the save button. On failure it shows only an error snackbar.
 */
package com.fenvidex.colouring.gallery;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.koushikdutta.async.future.FutureCallback;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.server.rest.data.Customer;

/**
 * Name Upload callback
 *
 * When callback is called, display snackbar and update user name in preferences.
 * Then update ProfileFragment
 */
public class NameUploadCallback implements FutureCallback {

	public final ProfileSaveListener saveListener;

	public NameUploadCallback(ProfileSaveListener profileSaveListener) {
		this.saveListener = profileSaveListener;
	}


	@Override
	public void onCompleted(Exception e, Object data) {
		// The cast runs before the error check, and a null result casts without error. The
		// response is only read on the success path.
		ProfileUpdateResult response = (ProfileUpdateResult) data;
		if (e == null) {
			saveListener.packActivity.showSnackbar(R.string.updated, -1, R.color.greenapple);

			// Store new Name in local preferences
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(saveListener.packActivity);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("clientName", response.getName());
			edit.apply();

			// Update ProfileFragment
			if (saveListener.fragment.getFragmentManager() != null) {
				Fragment f = saveListener.fragment.getFragmentManager().findFragmentById(R.id.container);
				if (f != null && f instanceof ProfileFragment) {
					ProfileFragment profileFragment = (ProfileFragment) f;

					// apply() updates the in-memory preferences at once, so loadCustomer reads
					// back the name stored just above.
					Customer customer = ProfileFragment.loadCustomer(saveListener.packActivity);
					EditText userName = (EditText) profileFragment.rootView.findViewById(R.id.name);
					userName.setText(customer.getName());
					// This resets the baseline used by ProfileFragment's TextWatcher, so only a
					// later edit re-enables the save button.
					saveListener.fragment.originalName = saveListener.userName.getText().toString();
					saveListener.fragment.saveButton.setEnabled(false);
					// The text is translucent black (alpha 0x40), reversing the opaque black that
					// the TextWatcher sets when it enables the button.
					saveListener.fragment.saveButton.setTextColor(0X40000000);
					saveListener.fragment.saveButton.invalidate();
				}
			}
		} else {
			saveListener.packActivity.showSnackbar(R.string.backendError, -1, R.color.beanred);
		}
	}
}
