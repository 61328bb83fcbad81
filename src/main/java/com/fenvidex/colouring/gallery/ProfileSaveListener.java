/*
 * Handles clicks on the profile save button by sending up to two separate requests. One uploads
 * the picked avatar file and the other sends the edited name, each to a path that ends in the
 * stored client token. Replies go to AvatarUploadCallback and NameUploadCallback, which read this
 * object's fields to update preferences and the fragment. The two requests are independent, so
 * either reply may arrive first.
 */
package com.fenvidex.colouring.gallery;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import app.gallery.ImageCache;

import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.server.rest.data.Customer;

import java.io.File;

/*
 * ProfileSaveListener
 * Save button listener
 * On press calls back to the server to store updated name or avatar
 */
public class ProfileSaveListener implements OnClickListener {

	// Items used by the upload callbacks
	public final ProfileFragment fragment;
	/**
	 * The callbacks use this for snackbars and for access to preferences.
	 */
	public final PackActivity packActivity;
	public final EditText userName;
	public final Customer customer;

	// Constructor
	public ProfileSaveListener(ProfileFragment fragment, PackActivity packActivity, EditText userName, Customer customer)	{
		this.fragment = fragment;
		this.packActivity = packActivity;
		this.userName = userName;
		// The customer holds the name loaded when the logged-in view was built.
		this.customer = customer;
	}

	@Override
	public void onClick(View v) {

		// Update Avatar.
		File avatarFile = fragment.avatarFile;
		// Nothing is uploaded unless an avatar file has been picked.
		if (avatarFile != null) {
			AvatarUploadCallback avatarCallback = new AvatarUploadCallback(this);
			String userKey = ReportService.getClientToken(packActivity);
			// Without a stored client token neither request is sent, and no message is shown.
			if (userKey != null) {
				// For example: baseUrl + "/colouring/api/2.0/avatar2/<userKey>".
				String url = ImageCache.baseUrl + "/colouring/api/2.0/" + "avatar2/" + userKey;
				Ion loader = Ion.getDefault(packActivity);
				Builders.Any.B requestBuilder = loader.build(packActivity).load(url);
				// Adding the file makes this a multipart request, with the image in the "file"
				// part.
				requestBuilder.setMultipartFile("file", avatarFile);
				requestBuilder.as(ProfileUpdateResult.class).setCallback(avatarCallback);
			}
		}

		// Update name
		if (userName.getText() != null && !userName.getText().toString().equals("") && !userName.getText().toString().equals(customer.getName())) {
			// A name is sent only when it is non-empty and differs from the customer's loaded
			// name. If "Ann" was loaded and "Ann" is typed, nothing is sent.
			String name = userName.getText().toString();
			NameUploadCallback nameCallback = new NameUploadCallback(this);
			String userKey = ReportService.getClientToken(packActivity);
			if (userKey != null) {
				// For example: baseUrl + "/colouring/api/2.0/alias2/<userKey>".
				String url = ImageCache.baseUrl + "/colouring/api/2.0/" + "alias2/" + userKey;
				Ion loader = Ion.getDefault(packActivity);
				Builders.Any.B requestBuilder = loader.build(packActivity).load(url);
				// Request logging tag and level
				requestBuilder.setLogging("q", 0);
				// The name is sent as a form body parameter called "name".
				requestBuilder.setBodyParameter("name", name);
				requestBuilder.as(ProfileUpdateResult.class).setCallback(nameCallback);
			}
		}
	}

}
