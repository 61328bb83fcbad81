/*
 * Sends a like or unlike for one post. On a click it checks the network, reads from the local
 * table whether the current client already likes the post, and requests ADD or REMOVE from the
 * like2 endpoint. LikeResultCallback receives the reply and updates the local table, the post's
 * count, the icon and the text.
 */
package com.fenvidex.colouring.gallery;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Post;

import app.gallery.ImageCache;
import com.koushikdutta.ion.Ion;

/**
 * Captures the Like click event and delegates the server result for processing to
 * the LikeResultCallback.
 */
public class LikeClickListener implements View.OnClickListener {
    final PackActivity activity;
    final Post post;
    /*package*/ final ImageHelper imageHelper;
    /*package*/ final TextView likesView;
    /*package*/ final ImageButton likeButton;

    public LikeClickListener(ImageHelper imageHelper,
                             PackActivity activity, Post post, TextView likesView,
                             ImageButton likeButton) {
        this.imageHelper = imageHelper;
        this.activity = activity;
        this.post = post;
        this.likesView = likesView;
        this.likeButton = likeButton;
    }

    @Override
    public void onClick(View v) {
        LikeResultCallback callback = new LikeResultCallback(this);

        // An offline tap shows a snackbar and sends nothing.
        if (!Colouring.isNetworkConnected(imageHelper.context)) {
            activity.showSnackbar(R.string.no_network, -1, R.color.beanred);
        } else {
            int id = post.id;
            boolean add = !imageHelper.dbHelper.isLiked(imageHelper.dbHelper.getReadableDatabase(),
                    ReportService.getClientId(activity), post.id);
            String token = ReportService.getClientToken(activity);
            String action = !add ? "REMOVE" : "ADD";
            // The callback is told which action was sent, so on reply it can tell whether the
            // local state still needs changing.
            callback.add = add;
            // The path is token, action and post id, for example "like2/abc/ADD/42".
            String url = ImageCache.baseUrl + "/colouring/api/2.0/" + "like2/" + token
                    + "/" + action + "/" + id;

            Ion.with(activity).load(url).setBodyParameter("foo", "bar").as(String.class).setCallback(callback);
        }
    }
}
