package com.fenvidex.colouring.gallery;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.koushikdutta.async.future.FutureCallback;

import com.fenvidex.coloring.R;

/**
 * Avatar Upload callback
 * onResult is called when the Avatar is uploaded to the server.
 *
 * Stores the new avatar URL in user preferences
 * Updates the profile fragment with the new avatar
 */
public class AvatarUploadCallback implements FutureCallback {

	public final ProfileSaveListener saveListener;

	public AvatarUploadCallback(ProfileSaveListener profileSaveListener) {
		this.saveListener = profileSaveListener;
	}

	@Override
	public void onCompleted(Exception e, Object data) {
		// response is used only when e is null.
		ProfileUpdateResult response = (ProfileUpdateResult) data;
		if (e == null) {
			// Store updated avatar in preferences
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(saveListener.packActivity);
			SharedPreferences.Editor edit = prefs.edit();
			// The server's returned value becomes the avatar path; a relative path gets the
			// gallery URL prefix when shown.
			edit.putString("clientAvatarURL", response.getName());
			edit.apply();

			// Update ProfileFragment with new avatar
			if (saveListener.fragment.getFragmentManager() != null) {
				Fragment f = saveListener.fragment.getFragmentManager().findFragmentById(R.id.container);
				if (f != null && f instanceof ProfileFragment) {
					ProfileFragment profileFragment = (ProfileFragment) f;
					ProfileFragment.loadAvatar(profileFragment, saveListener.packActivity);
					saveListener.fragment.saveButton.setEnabled(false);
					// 0x40000000 is black at about 25% alpha (0x40 = 64 of 255), marking Save as
					// inactive.
					saveListener.fragment.saveButton.setTextColor(0X40000000);
					saveListener.fragment.saveButton.invalidate();
				}
				saveListener.packActivity.showSnackbar(R.string.updated, -1, R.color.greenapple);
			}
		} else {
			saveListener.packActivity.showSnackbar(R.string.backendError, -1, R.color.beanred);
		}
	}
}
