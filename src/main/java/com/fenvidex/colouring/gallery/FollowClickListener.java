package com.fenvidex.colouring.gallery;

import android.view.View;
import android.widget.ImageButton;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Post;

import imageloading.ContextHolder;
import imageloading.ImageLoader;
import imageloading.RequestBuilder;
import app.gallery.ImageCache;
import tasks.ImageRequestTask;
import tasks.LoadErrorListener;

/**
 * Captures the Follow click event and delegates the server result for processing to
 * the FollowResultCallback.
 */
public class FollowClickListener implements View.OnClickListener {
    final PackActivity activity;
    final Post post;
    /*package*/
    final ImageHelper imageHelper;
    /*package*/ final ImageButton followButton;
    /*package*/ final ImageHelper adapter;

    public FollowClickListener(ImageHelper imageHelper,
                               PackActivity activity, Post post, ImageButton followButton,
                               ImageHelper adapter) {
        this.imageHelper = imageHelper;
        this.activity = activity;
        this.post = post;
        this.followButton = followButton;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The state is captured before the request and handed to the callback. The callback
        // toggles from this click-time value rather than reading the database again.
        final boolean wasFollowing = imageHelper.dbHelper.isFollowing(imageHelper.dbHelper.getReadableDatabase(),
                CustomerSession.getClientId(activity), post.customerToken);
        LoadErrorListener callback = new FollowResultCallback(this, wasFollowing);

        // When offline, no request is made; the callback created above is never used.
        if (!Colouring.isNetworkConnected(imageHelper.context2)) {
            activity.showSnackbar(R.string.no_network, -1, R.color.beanred);
        } else {
            String customerToken = post.customerToken;
            // Equals !wasFollowing unless the database changes in between. For example: baseUrl +
            // "/colouring/api/2.0/follow2/<token>/REMOVE/<authorToken>".
            boolean add = !imageHelper.dbHelper.isFollowing(imageHelper.dbHelper.getReadableDatabase(),
                    CustomerSession.getClientId(activity), post.customerToken);
            String token = CustomerSession.getClientToken(activity);
            String action = !add ? "REMOVE" : "ADD";
            String url = ImageCache.baseUrl + "/colouring/api/2.0/" + "follow2/" + token
                    + "/" + action + "/" + customerToken;
            ImageLoader loader = ImageLoader.forContext(activity);

            // Make our request using the loader:
            RequestBuilder requestBuilder = new RequestBuilder(ContextHolder.of(activity), loader);
            requestBuilder.load("GET", url);
            requestBuilder.addParameter("foo", "bar");

            ImageRequestTask task = (ImageRequestTask) requestBuilder.asType(String.class);
            task.setCallback(callback);
        }
    }
}
