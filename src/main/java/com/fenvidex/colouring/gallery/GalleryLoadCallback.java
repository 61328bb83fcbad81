/*
 * Handles the result of an asynchronous gallery load. It checks the result, stores its posts
 * through GalleryStore, filters the loaded post id list and appends it to the shown gallery, then
 * refreshes the adapter. Whether gallery.pictureId is null decides both which GalleryStore call is
 * made and which activity field caches the first result.
 */
package com.fenvidex.colouring.gallery;

import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Gallery;
import com.fenvidex.colouring.data.Post;
import com.fenvidex.colouring.server.rest.data.LatestGallery;

import app.gallery.GalleryStore;

import com.koushikdutta.async.future.FutureCallback;

public class GalleryLoadCallback implements FutureCallback {
    public final ReportService session;
    public final Gallery gallery;
    public final PackActivity activity;
    public final GalleryAdapter adapter;

    public GalleryLoadCallback(ReportService session, Gallery gallery, PackActivity activity, GalleryAdapter adapter) {
        this.session = session;
        this.gallery = gallery;
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onCompleted(Exception e, Object o) {
        LatestGallery loaded = ((LatestGallery) o);
        // Nothing happens on an error, a null result, or a result that does not hold exactly one
        // gallery. The get(0) calls below rely on that check.
        if (e == null && loaded != null && loaded.getGalleries() != null && loaded.getGalleries().size() == 1) {
            if (gallery.pictureId == null) {
                if (activity.latestGallery == null) {
                    activity.latestGallery = loaded;
                }
            } else if (activity.previousLatest == null) {
                activity.previousLatest = loaded;
            }
            // Posts with b false are stored. Posts with b true are stored only when customerToken
            // equals this client's id, ignoring case. Otherwise their id is removed from the
            // loaded gallery's po list, so they are never appended.
            for (Post post : loaded.getPosts()) {
                if (!post.b) {
                    if (gallery.pictureId == null) {
                        GalleryStore.addGalleryPost(activity,gallery, post);
                    } else {
                        GalleryStore.addPost(activity, gallery, post);
                    }
                } else if (post.customerToken.equalsIgnoreCase(ReportService.getClientId(activity))) {
                    if (gallery.pictureId == null) {
                        GalleryStore.addGalleryPost(activity, gallery, post);
                    } else {
                        GalleryStore.addPost(activity, gallery, post);
                    }
                } else {
                    loaded.getGalleries().get(0).po.remove(Integer.toString(post.id));
                }
            }
            CommentReportHelper interactionDb = new CommentReportHelper(activity);
            // The stored blocks and po go to removeBlockedPosts before po is appended to the shown
            // gallery.
            session.removeBlockedPosts(interactionDb.getBlocks(interactionDb.getWritableDatabase()), loaded.getGalleries().get(0).po);
            gallery.po.addAll(loaded.getGalleries().get(0).po);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
