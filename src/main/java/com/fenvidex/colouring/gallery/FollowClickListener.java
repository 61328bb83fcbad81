/*
 * Toggles following the post's author. On a click it reads the local follow state, builds an ADD
 * or REMOVE request to the follow2 endpoint and hands the reply to FollowResultCallback, which
 * updates the local table and the button. The state lookup and the request both use the client id
 * and the post's customerToken.
 */
package com.fenvidex.colouring.gallery;

import android.view.View;
import android.widget.ImageButton;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Post;

import app.gallery.ImageCache;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.async.future.FutureCallback;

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
        // This value is read before the network check and passed to the callback, which acts on
        // this snapshot instead of reading the table again.
        final boolean wasFollowing = imageHelper.dbHelper.isFollowing(imageHelper.dbHelper.getReadableDatabase(),
                ReportService.getClientId(activity), post.customerToken);
        FutureCallback callback = new FollowResultCallback(this, wasFollowing);

        if (!Colouring.isNetworkConnected(imageHelper.context)) {
            activity.showSnackbar(R.string.no_network, -1, R.color.beanred);
        } else {
            String customerToken = post.customerToken;
            boolean add = !imageHelper.dbHelper.isFollowing(imageHelper.dbHelper.getReadableDatabase(),
                    ReportService.getClientId(activity), post.customerToken);
            String token = ReportService.getClientToken(activity);
            // Not following yields ADD and already following yields REMOVE, so a true wasFollowing
            // sends REMOVE.
            String action = !add ? "REMOVE" : "ADD";
            String url = ImageCache.baseUrl + "/colouring/api/2.0/" + "follow2/" + token
                    + "/" + action + "/" + customerToken;
            Ion.with(activity).load(url).setBodyParameter("foo", "bar").as(String.class).setCallback(callback);
        }
    }
}
