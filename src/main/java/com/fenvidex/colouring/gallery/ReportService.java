/*
 * Client side of the gallery REST API, built on Ion. Two gallery loaders fetch a page of posts
 * over GET and merge it into a local Gallery, dropping posts whose b flag is set unless the user
 * wrote them, and posts by blocked users, then refresh the adapter. Static helpers read the client
 * identifiers from default shared preferences and send reports, block changes, comments and
 * customer registration; registerCustomer alone waits for its result, while the rest hand it to a
 * callback or drop it.
 */
package com.fenvidex.colouring.gallery;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import app.gallery.GalleryStore;
import app.gallery.ImageCache;

import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Gallery;
import com.fenvidex.colouring.data.Post;
import com.fenvidex.colouring.server.rest.data.Comment;
import com.fenvidex.colouring.server.rest.data.Customer;
import com.fenvidex.colouring.server.rest.data.LatestGallery;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ReportService {

    /**
     * Loads a page of posts from people the token follows into targetGallery; nothing is sent when
     * token is null. The callback does its work only when the response holds exactly one gallery,
     * and otherwise leaves the target untouched.
     */
    public void loadFollowersGallery(final PackActivity activity, final Gallery targetGallery,
                                     String token, final int startIndex, final int numToLoad,
                                     final GalleryAdapter galleryAdapter, final boolean clearCache) {

        if (token == null) {
            return;
        }

        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(ImageCache.baseUrl);
        pathBuilder.append("/colouring/api/2.0/");
        pathBuilder.append("gallery/latest");
        pathBuilder.append("/followers/");
        // For token abc, startIndex 0 and numToLoad 20, the path ends in
        // gallery/latest/followers/abc/0/20 after ImageCache.baseUrl.
        pathBuilder.append(token).append("/").append(startIndex).append("/").append(numToLoad);

        String path = pathBuilder.toString();
        Ion loader = Ion.getDefault(activity);
        Builders.Any.B httpGet = loader.build(activity).load("GET", path);

        if (clearCache) {
            // noCache makes Ion skip its response cache so the page is fetched fresh.
            httpGet.noCache();
        }

        // The anonymous TypeToken subclass keeps the LatestGallery type so Ion can parse the JSON
        // body into it.
        Future<LatestGallery> future = httpGet.as(new TypeToken<LatestGallery>() {
        });
        FutureCallback<LatestGallery> callbackListener = new FutureCallback<LatestGallery>() {
            @Override
            public void onCompleted(Exception ex, LatestGallery latestGallery) {

                if ((ex != null) || (latestGallery == null) || (latestGallery.getGalleries() == null)) {

                } else if (latestGallery.getGalleries().size() == 1) {

                    // The target's id list is emptied before the new ids are appended below, so it
                    // ends up holding only this response's page.
                    targetGallery.po.clear();
                    for (Post p : latestGallery.getPosts()) {
                        // Posts with b unset are always stored. Posts with b set are stored only
                        // when the author's token matches the client id case-insensitively;
                        // otherwise their id is dropped from the gallery list. A null client id
                        // matches nobody.
                        if(!p.b) {
                            GalleryStore.addGalleryPost(activity, targetGallery, p);
                        }
                        else {
                            if(p.customerToken.equalsIgnoreCase(getClientId(activity))) {
                                GalleryStore.addGalleryPost(activity, targetGallery, p);
                            }
                            else {
                                latestGallery.getGalleries().get(0).po.remove(Integer.toString(p.id));
                            }
                        }
                    }


                    CommentReportHelper commentReportHelper = null;
                    SQLiteDatabase db = null;
                    commentReportHelper = new CommentReportHelper(activity);
                    db = commentReportHelper.getWritableDatabase();

                    // Blocks are read from the local database, which is closed straight after, so
                    // the filtering works on the in-memory list.
                    List<StringTriple> blockedUsers = commentReportHelper.getBlocks(db);
                    commentReportHelper.close();
                    List<String> galleryIds = latestGallery.getGalleries().get(0).po;

                    // removeBlockedPosts edits the server's list in place before its ids join the
                    // target.
                    galleryIds = removeBlockedPosts(blockedUsers, galleryIds);
                    targetGallery.po.addAll(galleryIds);

                    if (galleryAdapter != null) {
                        galleryAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        future.setCallback(callbackListener);
    }

    /**
     * Removes from galleryIds, and returns that same list, every id whose stored post was written
     * by a blocked customer, taking the customer token from the second field of each StringTriple.
     * Example: blocks naming t1 and t2, with ids 5 and 6 whose posts belong to t2 and t3, leave
     * just 6.
     */
    public List<String> removeBlockedPosts(List<StringTriple> blockedUsers, List<String> galleryIds) {
        List<String> blockedCustomers = new ArrayList<>();
        for(StringTriple blockedUser: blockedUsers) {
            blockedCustomers.add(blockedUser.second);
        }

        List<String> toRemove = new ArrayList<>();
        // Ids are collected first and removed after the loop, because removing from galleryIds
        // while iterating it could throw ConcurrentModificationException.
        for(String pId: galleryIds) {
            Post p = GalleryStore.getPost(pId);
            if(blockedCustomers.contains(p.customerToken)){
                toRemove.add(Integer.toString(p.id));
            }
        }
        galleryIds.removeAll(toRemove);
        return galleryIds;

    }

    /**
     * Receives the outcome of loadLatestGallery; the only call passes true, after the adapter has
     * been refreshed.
     */
    public interface ReportCallback {
        void onResult(boolean value);
    }

    /**
     * Same flow as loadFollowersGallery, but against the general latest feed, and it also reports
     * to callback. For token abc, startIndex 40 and numToLoad 20, the path ends in
     * gallery/latest/abc/40/20. On an error, a null body or a gallery count other than one,
     * callback is never called.
     */
    public void loadLatestGallery(final PackActivity activity,
                                  final Gallery gallery,
                                  String token, int startIndex, int numToLoad,
                                  final GalleryAdapter galleryAdapter, final boolean clearCache, final ReportCallback callback) {

        if (token == null) {
            return;
        }

        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(ImageCache.baseUrl);
        pathBuilder.append("/colouring/api/2.0/");
        pathBuilder.append("gallery/latest");
        pathBuilder.append("/");
        pathBuilder.append(token).append("/").append(startIndex).append("/").append(numToLoad);

        String path = pathBuilder.toString();
        Ion loader = Ion.getDefault(activity);
        Builders.Any.B httpGet = loader.build(activity).load("GET", path);

        if (clearCache) {
            httpGet.noCache();
        }

        Future<LatestGallery> future = httpGet.as(new TypeToken<LatestGallery>() {
        });
        FutureCallback<LatestGallery> callbackListener = new FutureCallback<LatestGallery>() {
            @Override
            public void onCompleted(Exception ex, LatestGallery latestGallery) {

                if ((ex != null) || (latestGallery == null) || (latestGallery.getGalleries() == null)) {

                } else if (latestGallery.getGalleries().size() == 1) {

                    gallery.po.clear();
                    for (Post p : latestGallery.getPosts()) {
                        if(!p.b) {
                            GalleryStore.addGalleryPost(activity, gallery, p);
                        }
                        else {
                            if(p.customerToken.equalsIgnoreCase(getClientId(activity))) {
                                GalleryStore.addGalleryPost(activity, gallery, p);
                            }
                            else {
                                latestGallery.getGalleries().get(0).po.remove(Integer.toString(p.id));
                            }
                        }
                    }


                    CommentReportHelper commentReportHelper = null;
                    SQLiteDatabase db = null;
                    commentReportHelper = new CommentReportHelper(activity);
                    db = commentReportHelper.getWritableDatabase();

                    List<StringTriple> blockedUsers = commentReportHelper.getBlocks(db);
                    commentReportHelper.close();
                    List<String> galleryIds = latestGallery.getGalleries().get(0).po;

                    galleryIds = removeBlockedPosts(blockedUsers, galleryIds);
                    gallery.po.addAll(galleryIds);

                    if (galleryAdapter != null) {
                        galleryAdapter.notifyDataSetChanged();
                    }

                    ReportCallback cb = callback;
                    if(cb != null) {
                        cb.onResult(true);
                    }
                }
            }
        };
        future.setCallback(callbackListener);
    }

    /**
     * Sends a picture report to report/{client id}/{pictureId}/{flag}. Unlike reportComment and
     * setBlockedUser, it identifies the user by the client id rather than the client token. The
     * response string goes to listener.
     */
    public static void reportPicture(PackActivity activity, int pictureId, int flag, FutureCallback<String> listener) {
        String id = getClientId(activity);

        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(ImageCache.baseUrl);
        pathBuilder.append("/colouring/api/2.0/");
        pathBuilder.append("report/").append(id).append("/").append(pictureId).append("/").append(flag);

        String path = pathBuilder.toString();
        Ion loader = Ion.getDefault(activity);
        Builders.Any.B httpGet = loader.build(activity).load(path);
        httpGet.setBodyParameter("foo", "bar");

        Future<String> future = httpGet.as(String.class);

        future.setCallback(listener);
    }

    /**
     * Reads the client id stored under client in default shared preferences, or null if none was
     * saved.
     */
    public static String getClientId(PackActivity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getString("client", null);
    }

    /**
     * The token is read before ProfileFragment.loadCustomer runs, so anything that call stores is
     * not part of this return value; callers get the token as it was, possibly null.
     */
    public static String getClientToken(PackActivity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String clientToken = prefs.getString("clientToken", null);

        ProfileFragment.loadCustomer(activity);
        return clientToken;
    }

    /**
     * Waits on the future, so the calling thread blocks until the POST completes. A response the
     * mapper rejects with JsonSyntaxException gives null rather than an exception.
     */
    public static Customer registerCustomer(PackActivity activity, Customer customer) throws InterruptedException, ExecutionException {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(ImageCache.baseUrl);
        pathBuilder.append("/colouring/api/2.0/");
        pathBuilder.append("customer");

        String path = pathBuilder.toString();
        Ion loader = Ion.getDefault(activity);
        Builders.Any.B httpGet = loader.build(activity).load("POST", path);
        httpGet.noCache();

        Gson gsonMapper = new Gson();
        // The customer is turned into a JSON tree and then back into a string for the body, which
        // is sent with an application/json Content-Type.
        JsonObject galleryBody = gsonMapper.toJsonTree(customer).getAsJsonObject();

        Builders.Any.F httpPost = httpGet.setHeader("Content-Type", "application/json").setStringBody(gsonMapper.toJson(galleryBody));

        Future<String> future = httpPost.asString();

        // get rethrows a request failure as ExecutionException, which this method passes on to its
        // caller.
        String response = future.get();

        try {
            return gsonMapper.fromJson(response, Customer.class);
        }
        catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Reports a comment at reportComment/{client token}/{commentId}/{flag}. If no token is stored,
     * StringBuilder appends the text null in its place.
     */
    public static void reportComment(PackActivity activity, int commentId, int flag, FutureCallback<String> listener) {
        String id = getClientToken(activity);

        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(ImageCache.baseUrl);
        pathBuilder.append("/colouring/api/2.0/");
        pathBuilder.append("reportComment/").append(id).append("/").append(commentId).append("/").append(flag);

        String path = pathBuilder.toString();
        Ion loader = Ion.getDefault(activity);
        Builders.Any.B httpGet = loader.build(activity).load(path);
        httpGet.setBodyParameter("foo", "bar");

        Future<String> future = httpGet.as(String.class);

        future.setCallback(listener);

    }


    /**
     * Adds or removes a block on token for the current user: blocked true sends ADD and false
     * sends REMOVE, so unblocking t1 targets block/{own token}/REMOVE/t1.
     */
    public static void setBlockedUser(PackActivity activity, String token, boolean blocked, FutureCallback<String> listener) {
        String myToken = getClientToken(activity);

        String command = "ADD";

        if(!blocked) {
            command = "REMOVE";
        }


        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(ImageCache.baseUrl);
        pathBuilder.append("/colouring/api/2.0/");
        pathBuilder.append("block/").append(myToken).append("/").append(command).append("/").append(token);

        String path = pathBuilder.toString();
        Ion loader = Ion.getDefault(activity);
        Builders.Any.B httpGet = loader.build(activity).load(path);
        httpGet.setBodyParameter("foo", "bar");

        Future<String> future = httpGet.as(String.class);

        future.setCallback(listener);
    }

    /**
     * Posts comment as JSON to comment/{pictureToken} after stamping it with clientId, which
     * changes the caller's Comment object. The response is fetched with its headers, but the
     * completion callback does nothing with it, so the caller learns nothing of the result.
     */
    public static void postComment(PackActivity activity, String pictureToken, String clientId, Comment comment) {

        comment.setCustomerId(clientId);

        String path = "";

        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(ImageCache.baseUrl);
        pathBuilder.append("/colouring/api/2.0/");
        pathBuilder.append("comment/").append(pictureToken);

        path = pathBuilder.toString();
        Ion loader = Ion.getDefault(activity);
        Builders.Any.B httpGet = loader.build(activity).load("POST", path);
        httpGet.noCache();

        Gson gsonMapper = new Gson();
        JsonObject commentBody = gsonMapper.toJsonTree(comment).getAsJsonObject();

        Builders.Any.F httpPost = httpGet.setHeader("Content-Type", "application/json").setStringBody(gsonMapper.toJson(commentBody));

        Future<Response<String>> future = httpPost.asString().withResponse();

        FutureCallback<Response<String>> complete = new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception ex, Response<String> response) {
            }
        };
        future.setCallback(complete);
    }
}
