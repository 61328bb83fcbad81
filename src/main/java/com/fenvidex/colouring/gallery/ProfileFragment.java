/*
 * Shows either an account screen or a sign-in screen inside one root view, chosen by
 * PackActivity.isLoggedIn. The sign-in screen offers Amazon, Google and Facebook buttons, all
 * blocked until the terms checkbox is ticked. Each provider turns a successful login into a
 * Customer: Google here in onActivityResult, registered through ReportService and saved by
 * storeCustomer; Amazon through AmazonAuthListener; Facebook through CustomerRequest and
 * CustomerHolder. The public fields rootView, avatarFile, originalName and saveButton are shared
 * with ProfileSaveListener and the upload callbacks. onCreate must run before onCreateView,
 * because requestContext is created there.
 */
package com.fenvidex.colouring.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.future.ImageViewFuture;
import app.gallery.ImageCache;
import app.ui.BaseFragment;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.server.rest.data.Customer;
import com.fenvidex.colouring.server.rest.data.Followers;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.Date;
import java.util.Set;

/**
 * ProfileFragment
 * Deals with logging in and out, setting avatar and name if logged in.
 * Requires agreement to Terms of Use.
 * Handles callbacks from Amazon, Facebook and Google, sets user details and stores them in user preferences.
 */
public class ProfileFragment extends BaseFragment implements OnClickListener {
	/**
	 * Used as the log tag when an avatar image fails to load.
	 */
	public static final String TAG = ProfileFragment.class.getSimpleName();

	// Avatar file for setting avatar
	public File avatarFile = null;

	// RequestContext for Amazon login
	public RequestContext requestContext = null;

	// Flag set to true when user accepts the Terms of Use
	public boolean termsAccepted = false;

	// Callback manager for Facebook login
	public CallbackManager callbackManager;

	// Items that need to be passed between functions
	public View rootView;
	/**
	 * Holds the name-field text from just before the latest edit. It is refreshed by
	 * NameUploadCallback after a save and set to null on logout.
	 */
	public String originalName;
	/**
	 * Assigned only in showLoggedInView. The upload callbacks disable it and dim its text once a
	 * save succeeds.
	 */
	public Button saveButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host activity must be a PackActivity, or this cast throws ClassCastException.
		PackActivity packActivity = (PackActivity) getActivity();

		ActionBar ab = packActivity.getSupportActionBar();
		String title = getString(R.string.profile_frag_title);
		if (ab != null) {
			ab.setTitle(title);
		}
		getArguments().getInt("PARENT_ID");
		// getArguments() must be non-null here, or this throws NullPointerException.
		labels = getArguments().getStringArray("ARGS_ID");

		// Create a new CallbackManager for Facebook login
		callbackManager = CallbackManager.Factory.create();

		// Inflate the rootView frame layout from XML
		rootView = inflater.inflate(R.layout.fragment_login_profile, container, false);
		// The background takes the host activity's current theme colour.
		rootView.setBackgroundColor(((PackActivity)getActivity()).themeColor);

		/*
		 * If the user is already logged in, we show an 'Account' screen, else
		 * we show 'Sign in with Amazon' etc.
		 */
		if (PackActivity.isLoggedIn(packActivity)) {
			// Both views use the same root layout and switch between its signout and login
			// sections, so either one can later be shown again on rootView.
			showLoggedInView(packActivity, rootView);
		} else {
			showLoggedOutView(packActivity, rootView);
		}

		// Set Amazon authorisation listeners on the RequestContext
		requestContext.registerListener(new AuthorizeListener() {

			// Sign-In has been authorized with Amazon by the user.
			@Override
			public void onSuccess(AuthorizeResult authorizeResult) {
				// setProgressVisibility posts to the main looper, so it can be called from these
				// Amazon callbacks on whatever thread they run.
				setProgressVisibility(View.GONE);

				// Fetch user information with the new authentication tokens.
				User.fetch(getActivity(), new AmazonAuthListener(ProfileFragment.this));
			}

			// The operation failed for some reason.
			@Override
			public void onError(AuthError authError) {
				setProgressVisibility(View.GONE);
				packActivity.showSnackbar(R.string.amazonError, -1, R.color.beanred);
			}

			// The user cancelled the operation.
			@Override
			public void onCancel(AuthCancellation authCancellation) {
				setProgressVisibility(View.GONE);
				packActivity.showSnackbar(R.string.amazonCancelled, -1, R.color.greenapple);
			}
		});

		// The Amazon listener is registered on every view creation, against the requestContext
		// made in onCreate.
		return rootView;
	}

	/**
	 * User is logged out, so sign in page is displayed, giving the user a choice of how to sign in
	 * @param packActivity, View view
     */
	public final void showLoggedOutView(final PackActivity packActivity, final View view) {

		LinearLayout logoutLanding = (LinearLayout) view.findViewById(R.id.signout);
		LinearLayout loginLanding = (LinearLayout) view.findViewById(R.id.login);

		// Hides the account section and shows the sign-in section of the same layout.
		logoutLanding.setVisibility(View.GONE);
		loginLanding.setVisibility(View.VISIBLE);

		setProgressVisibility(View.GONE);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(packActivity);
		// Logout removes neither "clientType" nor "clientEmail", so the last provider used is
		// still known here after signing out.
		String clientType = prefs.getString("clientType", null);

		// The "last used" labels are only ever made visible here, never hidden again.
		if (clientType != null && clientType.equals("FACEBOOK")) {
			((TextView)view.findViewById(R.id.facebook_last_used_left)).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.facebook_last_used_right)).setVisibility(View.VISIBLE);
		}
		if (clientType != null && clientType.equals("AMAZON")) {
			((TextView)view.findViewById(R.id.amazon_last_used_left)).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.amazon_last_used_right)).setVisibility(View.VISIBLE);
		}
		if (clientType != null && clientType.equals("GOOGLE")) {
			((TextView)view.findViewById(R.id.google_last_used_left)).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.google_last_used_right)).setVisibility(View.VISIBLE);
		}

		// "Sign in with Amazon" botton
		ImageButton signInButton = (ImageButton) view.findViewById(R.id.login_with_amazon);
		signInButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The terms checkbox gates all three providers; termsAccepted is only set by the
				// checkbox click and reset on logout.
				if (!termsAccepted) {
					packActivity.showSnackbar(R.string.must_accept_terms, -1, R.color.beanred);
				} else {
					setProgressVisibility(View.VISIBLE);
					try {
						// The outcome reaches the AuthorizeListener registered on this same
						// requestContext in onCreateView.
						AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext).addScope(ProfileScope.profile()).build());
					} catch (IllegalArgumentException e) {
						// App has not been configured in the Amazon developer portal
						setProgressVisibility(View.GONE);
						// The progress bar is hidden again, because no listener callback follows
						// this failure.
						packActivity.showSnackbar(R.string.amazonConfigError, -1, R.color.beanred);
					}
				}
			}
		});

		// Google "Sign in" button
		SignInButton googleSignInButton = (SignInButton) view.findViewById(R.id.sign_in_button);
		googleSignInButton.setSize(SignInButton.SIZE_STANDARD);
		googleSignInButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!termsAccepted) {
					packActivity.showSnackbar(R.string.must_accept_terms, -1, R.color.beanred);
				} else {
					setProgressVisibility(View.VISIBLE);
					// Launch intent for Google sign in
					GoogleApiClient googleApiClient = packActivity.googleApiClient;
					// The result comes back to onActivityResult under RC_SIGN_IN.
					startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
				}
			}
		});

		// Show or hide the Google button depending on the version of Google Play Services on the device
		int avail = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(packActivity, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
		// Hides Google sign-in when Play Services is missing or older than GOOGLE_PLAY_SERVICES_VERSION_CODE.
		if (avail != ConnectionResult.SUCCESS) {
			// Any status other than SUCCESS hides the Google button, such as Play Services being
			// missing or older than the required version.
			googleSignInButton.setVisibility(View.GONE);
		}

		// Facebook "Sign in" button
		LoginButton loginFacebookButton = (LoginButton) view.findViewById(R.id.loginFacebookBtn);
		// Tying the button to this fragment sends Facebook's login result to this fragment's
		// onActivityResult, which passes it on to callbackManager.
		loginFacebookButton.setFragment(this);
		loginFacebookButton.setPermissions("public_profile","email");
		final CallbackManager cm = callbackManager;
		GalleryLoginCallback fcb = new GalleryLoginCallback() {
            // Holds the CustomerRequest created when no Facebook profile is cached yet.
            ProfileTracker request;

			@Override
			public void onCancel() {
				packActivity.showSnackbar(R.string.facebookCanceled, -1, R.color.greenapple);
			}

			@Override
			public void onError(FacebookException error) {
				packActivity.showSnackbar(R.string.facebookError, -1, R.color.beanred);
			}

			@Override
			public void onSuccess(LoginResult loginResult) {
				Set<String> perms = loginResult.getRecentlyGrantedPermissions();
				for (String perm: perms) {
                }
                // Expiry and last-refresh times are stored as epoch milliseconds through
                // Date.getTime().
                AccessToken fct = loginResult.getAccessToken();
                final Customer customer = new Customer();
				customer.setToken(fct.getToken());
				customer.setType("FACEBOOK");
                customer.setCustomerToken(fct.getUserId());
                customer.setExpires(fct.getExpires().getTime());
                customer.setLastRefreshed(fct.getLastRefresh().getTime());

				// With no cached profile, a CustomerRequest is given the customer to fill later;
				// otherwise the name and picture come from the cached profile now.
				if (Profile.getCurrentProfile() == null) {
					request = new CustomerRequest(this, customer);
                } else {
                    Profile profile = Profile.getCurrentProfile();
					customer.setFirstname(profile.getFirstName());
					customer.setSurname(profile.getLastName());
					customer.setName(profile.getName());
					Uri avatarUri = profile.getPictureUri();
					if (avatarUri == null) {
						// No profile picture, so build the Facebook picture URL for this user
						avatarUri = profile.getProfilePictureUri(150, 150);
					}
					customer.setAvatarUri(avatarUri.toString());
				}
				AccessToken facebookToken = fct;
				// The Graph "me" request asks for the id, name and email fields; CustomerHolder
				// receives the JSON together with the customer built above.
				CustomerHolder graphJSONObjectCallback = new CustomerHolder(this, customer);
				GraphRequest graphRequest = GraphRequest.newMeRequest(facebookToken, graphJSONObjectCallback);

				Bundle parameters = new Bundle();
				parameters.putString("fields", "id, name, email");
				graphRequest.setParameters(parameters);
				graphRequest.executeAsync();
			}
		};

		// Callbacks registered here are only fired when callbackManager.onActivityResult is fed
		// the result in onActivityResult.
		loginFacebookButton.registerCallback(cm, fcb);


		// Checkbox
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enables or disables all three sign-in buttons to match the checkbox.
				termsAccepted = checkBox.isChecked();
				updateButtonState(view.getContext(), termsAccepted, signInButton, R.drawable.btnlwa_gold_login);  // Enable amazon button if checkbox is ticked
				loginFacebookButton.setEnabled(termsAccepted);  // Enable facebook button if checkbox is ticked
				googleSignInButton.setEnabled(termsAccepted);  // Enable google button if checkbox is ticked
			}
		});
		// This sets the starting state each time the view is shown. After logout termsAccepted is
		// false, so the buttons start out disabled.
		updateButtonState(view.getContext(), termsAccepted, signInButton, R.drawable.btnlwa_gold_login);
		loginFacebookButton.setEnabled(termsAccepted);
		googleSignInButton.setEnabled(termsAccepted);

		// Terms button
		Button termsButton = (Button) view.findViewById(R.id.terms_button);
		termsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logged-in view's terms button navigates to the same destination.
				packActivity.navigateTo(28, false);
			}
		});
	}


	// Set button to enabled or disabled and to correct colour
    public static void updateButtonState(Context context, boolean isEnabled, ImageButton button, int id) {
        // When enabled, a fresh unfiltered drawable is set, which undoes any earlier greying.
        button.setEnabled(isEnabled);
        Drawable drawable = context.getResources().getDrawable(id);
        if (!isEnabled) {
            if (drawable == null) {
                drawable = null;
            } else {
                // mutate() gives this button its own drawable state, so the filter does not grey
                // other users of the same resource.
                drawable = drawable.mutate();
                // LIGHTEN with light grey raises dark pixels toward grey, so the button looks
                // faded.
                drawable.setColorFilter(Color.LTGRAY, android.graphics.PorterDuff.Mode.LIGHTEN);
            }
        }

        button.setImageDrawable(drawable);
	}


	/**
	 * User is logged in, so show Avatar image with Name and "Change avatar" button.
	 * @param packActivity, View view
     */
	public final void showLoggedInView(final PackActivity packActivity, final View view) {

		Button logoutButton = (Button) view.findViewById(R.id.signoutBtn);

		LinearLayout logoutLanding = (LinearLayout) view.findViewById(R.id.signout);
		LinearLayout loginLanding = (LinearLayout) view.findViewById(R.id.login);

		// Shows the account section and hides the sign-in section.
		logoutLanding.setVisibility(View.VISIBLE);
		loginLanding.setVisibility(View.GONE);


		final ImageView imageView = (ImageView) view.findViewById(R.id.avatar);

		final EditText userName = (EditText) view.findViewById(R.id.name);
		// The name defaults to "" when none is stored, so the field is then empty.
		Customer customer = loadCustomer(packActivity);
		// The text is set before the watcher is added, so this initial fill does not enable the
		// save button.
		userName.setText(customer.getName());
		userName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// This runs before every edit, so onTextChanged compares against the text just
				// before that edit. Any actual change therefore enables saving, and originalName
				// is never null inside onTextChanged.
				originalName = s.toString();
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!originalName.equals(s.toString())) {
					// The text turns opaque black to show the button is active.
					saveButton.setEnabled(true);
					saveButton.setTextColor(0XFF000000);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		if (customer.getAvatarUri() != null) {

			String avatarUri;
			// Absolute URLs, including "https", are used as they are. A relative value such as
			// "a/b.png" becomes getGalleryUrl(packActivity) + "a/b.png".
			if (customer.getAvatarUri().startsWith("http")) {
				avatarUri = customer.getAvatarUri();
			} else {
				avatarUri = ImageCache.getGalleryUrl(packActivity) + customer.getAvatarUri();
			}

			Builders.IV.F<?> rb = Ion.with(imageView);
			// The default avatar is shown while loading.
			rb.placeholder(R.drawable.default_avatar);
			final String url = avatarUri;
			rb.load(avatarUri).setCallback(new FutureCallback(){
				@Override
				public void onCompleted(Exception e, Object data) {
					ImageView imageView = (ImageView) data;
					if (e == null) {

					} else {
						// A failed load is only logged; no message is shown to the user.
						Log.e(TAG, "loadThumb: can't find avatarUri: "+url);
					}
				}
			});
		}

		// Change Avatar button
		Button changeAvatarButton = (Button) view.findViewById(R.id.changeAvatar);
		changeAvatarButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is started from the activity, so its result goes to PackActivity, not
				// to this fragment's onActivityResult.
				CropImage.startPickImageActivity(packActivity);
			}
		});


		// Logout Button
		logoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The terms checkbox in the sign-in section is cleared, so the terms must be
				// accepted again before the next login.
				final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
				checkBox.setChecked(false);
				termsAccepted = false;

				// Sign out of the provider used and clear the stored customer details
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(packActivity);
				// Sign-out and clearing only happen when a client id is stored; otherwise only the
				// view is switched.
				if (prefs.getString("client", null) != null) {
					String clientType = prefs.getString("clientType", null);
					SharedPreferences.Editor edit = prefs.edit();
					if (clientType.equalsIgnoreCase("FACEBOOK")) {
						try {
							if (AccessToken.getCurrentAccessToken() != null) {
								LoginManager.getInstance().logOut();
							}
						} catch (Exception e) {
							// Sign out failures are ignored, local details are cleared anyway
						}
					} else if (clientType.equalsIgnoreCase("GOOGLE")) {
						try {
							GoogleApiClient googleApiClient = packActivity.googleApiClient;
							if (googleApiClient != null) {
								Auth.GoogleSignInApi.signOut(googleApiClient);
							}
						} catch (Exception e) {
							// Sign out failures are ignored, local details are cleared anyway
						}
					} else if (clientType.equalsIgnoreCase("AMAZON")) {
						try {
							AuthorizationManager.signOut(packActivity.getApplicationContext(), new app.ui.AmazonAuthListener(packActivity));
						} catch (Exception e) {
							// Sign out failures are ignored, local details are cleared anyway
						}
					}
					// "clientType" and "clientEmail" are kept, which is what lets the sign-in
					// screen mark the last provider used.
					edit.remove("client");
					edit.remove("clientAvatarURL");
					edit.remove("clientName");
					edit.remove("clientToken");
					edit.apply();
					edit.commit();
				}

				// Rebuilding the sign-in view re-attaches its listeners and reapplies the disabled
				// button state.
				showLoggedOutView(packActivity, view);
				packActivity.showSnackbar(R.string.logged_out, -1, R.color.lightgrey);
				// Clearing these stops a later save from uploading an image picked before logout.
				avatarFile = null;
				originalName = null;
			}
		});

		// Save button saves customer name and calls Save Listener
		saveButton = (Button) view.findViewById(R.id.saveBtn);
		// The listener keeps the customer loaded now. Its name is what edits are compared against
		// before a name upload.
		saveButton.setOnClickListener(new ProfileSaveListener(this, packActivity, userName, customer));

		// Terms button
		Button termsButton = (Button) view.findViewById(R.id.terms_button2);
		termsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				packActivity.navigateTo(28, false);
			}
		});
	}


	/**
	 * Update user preferences to store this customer
	 * @param packActivity, Customer customer
     */
	public final void storeCustomer(PackActivity packActivity, Customer customer) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(packActivity);
		SharedPreferences.Editor edit = prefs.edit();
		// Logout checks "client" to decide whether a login is stored.
		edit.putString("client", customer.getCustomerMd5());
		edit.putString("clientType", customer.getType());
		edit.putString("clientAvatarURL", customer.getAvatarUri());
		edit.putString("clientName", customer.getName());
		edit.putString("clientEmail", customer.getEmail());
		edit.putString("clientToken", customer.getCustomerToken());
		edit.apply();

		// Get Followed Item list from backend
		String customerMd5 = ReportService.getClientId(packActivity);
		ReportService session = new ReportService();
		// For example: baseUrl + "/colouring/api/2.0/gallery/followers/<customerMd5>/".
		String url = ImageCache.baseUrl + "/colouring/api/2.0/" + "gallery/followers/" + customerMd5 + "/";
		Ion loader = Ion.getDefault(packActivity);
		Builders.Any.B requestBuilder = loader.build(packActivity).load("GET", url);
		// The body is parsed as Followers through FollowersTypeToken, and FollowersCallback
		// handles it with the same ReportService instance.
		Future<Followers> response = requestBuilder.as(new FollowersTypeToken(session));
		FollowersCallback followersCallback = new FollowersCallback(session, packActivity);
		response.setCallback(followersCallback);

	}

	/*
	 *  Google sign in result; other results go to the Facebook callback manager
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PackActivity packActivity = (PackActivity)getActivity();
		// The progress bar is hidden for every result, whichever request code it has.
		setProgressVisibility(View.GONE);
		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult signInResult;
			// The sign-in result is rebuilt from intent extras. With no intent the status is an
			// internal error. With no account it is the intent's status, or an internal error if
			// none is given. With an account it is always success, whatever status the intent
			// carries.
			if (data == null) {
				signInResult = new GoogleSignInResult(null, Status.RESULT_INTERNAL_ERROR);
			} else {
				Status status = (Status) data.getParcelableExtra("googleSignInStatus");
				GoogleSignInAccount account = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
				if (account == null) {
					signInResult = new GoogleSignInResult(null, status == null ? Status.RESULT_INTERNAL_ERROR : status);
				} else {
					signInResult = new GoogleSignInResult(account, Status.RESULT_SUCCESS);
				}
			}

			if (signInResult.getStatus().isSuccess()) {
				GoogleSignInAccount acct = signInResult.getSignInAccount();
				Customer customer = new Customer();
				customer.setEmail(acct.getEmail());
				customer.setName(acct.getDisplayName());
				customer.setAvatarUri(acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : null);
				// Both expiry and last refresh are set to the current time.
				customer.setExpires(new Date().getTime());
				customer.setSurname(acct.getFamilyName());
				customer.setFirstname(acct.getGivenName());
				Date now = new Date();
				customer.setLastRefreshed(now.getTime());
				customer.setToken(acct.getIdToken());
				customer.setType("GOOGLE");
				customer.setCustomerToken(acct.getId());

				try {
					// The customer returned by registration replaces the local one, so
					// storeCustomer saves the server's version.
					customer = ReportService.registerCustomer(packActivity, customer);
					storeCustomer(packActivity, customer);
					// Login state is checked again rather than assumed, and the matching view is
					// drawn on rootView.
					if (PackActivity.isLoggedIn(packActivity)) {
						showLoggedInView(packActivity, rootView);
					} else {
						showLoggedOutView(packActivity, rootView);
					}
					packActivity.showSnackbar(R.string.googleConnected, -1, R.color.greenapple);		// Show successful registration snackbar

				} catch (Exception e) {
					e.printStackTrace();
					setProgressVisibility(View.GONE);
					// Any exception from registration or storing ends in the backend error
					// snackbar.
					packActivity.showSnackbar(R.string.backendError, -1, R.color.beanred);
				}

			}
		} else {
			// Every other request code, including Facebook's login result, goes to the Facebook
			// callback manager.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public void onClick(View v) {
		((PackActivity)getActivity()).onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context is created here because onCreateView registers its listener and the Amazon
		// button authorizes against it.
		requestContext = RequestContext.create(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the Amazon SDK deliver pending authorization results to the registered listener
		// when the fragment returns.
		requestContext.onResume();
	}


	public final void setProgressVisibility(final int vis) {
		// The change is posted to the main looper, so callers on any thread can use this.
		// getActivity() must still be non-null when it is called.
		Handler handler = new Handler(getActivity().getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.login_progress_indicator);
				progressBar.setVisibility(vis);
			}
		});
	}


	/**
	 * Rebuilds a Customer from the default preferences. The name defaults to "" and the other
	 * fields to null; the type is not loaded.
	 */
	public static Customer loadCustomer(PackActivity packActivity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(packActivity);
		Customer customer= new Customer();
		customer.setName(prefs.getString("clientName", ""));
		customer.setAvatarUri(prefs.getString("clientAvatarURL", null));
		customer.setCustomerMd5(prefs.getString("client", null));
		customer.setEmail(prefs.getString("clientEmail",null));
		customer.setCustomerToken(prefs.getString("clientToken",null));
		return customer;
	}


	public static void loadAvatar(ProfileFragment profileFragment, PackActivity packActivity) {
		ImageView imageView = (ImageView) profileFragment.rootView.findViewById(R.id.avatar);
		if (profileFragment.avatarFile != null) {
			String uri = "file://"+profileFragment.avatarFile.getAbsolutePath();
			Builders.IV.F<?> rb = Ion.with(imageView);
			rb.placeholder(R.drawable.thumb_placeholder);
			ImageViewFuture request = rb.load(uri);
			ButtonEnableCallback cb = new ButtonEnableCallback(profileFragment);
			request.setCallback(cb);
		}
	}

	/**
	 * The Facebook login callback; CustomerRequest and CustomerHolder reach the fragment through it.
	 */
	public abstract class GalleryLoginCallback implements FacebookCallback<LoginResult> {
		/**
		 * Gives the anonymous Facebook callback and its helpers a handle on the enclosing
		 * fragment.
		 */
		public final ProfileFragment fragment = ProfileFragment.this;
	}

	/**
	 * Matched in onActivityResult to tell Google sign-in results apart from all other results.
	 */
	public static final int RC_SIGN_IN = 101001;


}
