/*
 * Keeps the gallery feed in static collections shared across the process: galleries, posts, a
 * gallery-id-to-posts index, an id-to-post map and a customer-token map. loadData and
 * getBestOfGallery fetch a LatestGallery page, or reuse the one stored on PackActivity, and the
 * two processData methods merge it into those collections. The merge drops private posts the
 * current user doesn't own and posts from tokens stored in the g0_2 database, after which the
 * caller's callback gets "done" or null. Galleries with ids 2 and 3 are loaded through s_2; the
 * others are paged by URL, PAGE_COUNT posts at a time.
 */
package com.fenvidex.colouring.data;

import android.content.Context;

import c9.g_2;
import c9.p;

import com.google.android.gms.internal.ads.l_2;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.gallery.b_2;
import com.fenvidex.colouring.gallery.f0_2;
import com.fenvidex.colouring.gallery.g0_2;
import com.fenvidex.colouring.gallery.i_2;
import com.fenvidex.colouring.gallery.p0_2;
import com.fenvidex.colouring.gallery.r_2;
import com.fenvidex.colouring.gallery.s_2;
import com.fenvidex.colouring.gallery.x_2;
import com.fenvidex.colouring.gallery.y;
import com.fenvidex.colouring.server.rest.data.Followers;
import com.fenvidex.colouring.server.rest.data.LatestGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n9.j_2;
import n9.z_2;

public class GalleryLoader {

    private static final String LOG_TAG = GalleryLoader.class.getSimpleName();

    /**
     * Records which picture the best-of list belongs to; a different picture id clears the list
     * before loading.
     */
    private static String bestPictureId = null;
    private final static List<Gallery> galleries = new ArrayList<Gallery>();
    private final static List<Post> posts = new ArrayList<Post>();
    /**
     * Keyed by gallery id; a gallery's list is created when its first post is added.
     */
    private final static Map<Integer, List<Post>> galleryPosts = new HashMap<Integer, List<Post>>();
    /**
     * Keys are post ids turned into strings with ""+id; getPost must be given the id in that same
     * form.
     */
    private final static Map<String, Post> idToPosts = new HashMap<String, Post>();
    /**
     * One i_2 per customer token, built from the name on the first post seen for that token; later
     * names for the same token don't replace it.
     */
    public final static Map<String,i_2> customerDetailsMap = new HashMap<String,i_2>();

    private static String version = null;
    private static List<Gallery> bestOfGalleries = new ArrayList<Gallery>();

    /**
     * Posts for a gallery are also appended to p.y0's post list when it exists. The customer entry
     * is added only when this is the gallery's first post.
     */
    public static void addBestGalleryPost(PackActivity p, Gallery gallery, Post post) {
        idToPosts.put(""+post.id, post);
        List<Post> list = galleryPosts.get(gallery.id);
        if (list == null) {
            list = new ArrayList<Post>();
            galleryPosts.put(gallery.id, list);
            if (!customerDetailsMap.containsKey(post.customerToken)) {
                customerDetailsMap.put(post.customerToken, new i_2(post.name));
            }
        }
        list.add(post);
        if(p.y0 != null) {
            p.y0.getPosts().add(post);
        }
    }

    /**
     * Same as addBestGalleryPost, but mirrors the post into p.x0 instead of p.y0.
     */
    public static void addGalleryPost(PackActivity p, Gallery gallery, Post post) {
        idToPosts.put(""+post.id, post);

        List<Post> list = galleryPosts.get(gallery.id);
        if (list == null) {
            list = new ArrayList<Post>();
            galleryPosts.put(gallery.id, list);
            if (!customerDetailsMap.containsKey(post.customerToken)) {
                customerDetailsMap.put(post.customerToken, new i_2(post.name));
            }
        }
        list.add(post);
        if(p.x0 != null) {
            p.x0.getPosts().add(post);
        }
    }

    /**
     * Returns "done" whenever data is non-null and merges only when result is null. The loop sets
     * pictureId on every best-of gallery, including ones merged earlier.
     */
    private static String bestGalleryProcessData(Exception result, String pictureId, LatestGallery data, PackActivity p, s_2 loader) {
        String event = null;
        if (data != null) {
            event = "done";
        }
        if (result == null) {
            bestOfGalleries.addAll(data.getGalleries());
            for(Gallery g : bestOfGalleries) {
                g.pictureId = pictureId;
            }
            posts.addAll(data.getPosts());
            for (Post post : data.getPosts()) {
                idToPosts.put(""+post.id, post);
                if (!customerDetailsMap.containsKey(post.customerToken)) {
                    customerDetailsMap.put(post.customerToken, new i_2(post.name));
                }
            }

            // Blocked customers stored in the database
            ArrayList<b_2> comments = (ArrayList<b_2>) g0_2.a(new g0_2(p).getWritableDatabase());
            // Each stored b_2 row gives its field b as a blocked token; any post whose
            // customerToken matches is removed below.
            List<Object> tokens = new ArrayList<>();
            for (b_2 comment : comments) {
               tokens.add(comment.b);
            }

            for (Post post : data.getPosts()) {
                // The user id is fetched for each post and passed through l_2.e before the
                // case-insensitive comparison. When s_2.e returns null, equalsIgnoreCase(null) is
                // false, so every post with b set is removed.
                String facebookId = s_2.e(p);
                if(facebookId != null) {
                    facebookId = l_2.e(facebookId);
                }

                // DELETE THE POST IF IT'S PRIVATE AND WE DON'T OWN IT
                if ( (post.b && !post.customerToken.equalsIgnoreCase(facebookId))
                        || tokens.contains(post.customerToken)){
                    // Removal touches idToPosts, the flat posts list and the po map of each
                    // incoming gallery; galleryPosts is not changed here.
                    idToPosts.remove(""+post.id);
                    posts.remove(post);
                    for (Gallery gallery : data.getGalleries()) {
                        gallery.po.remove(""+ post.id);
                    }
                }
            }
        }
        return event;
    }

    private static String galleryProcessData(Exception result, LatestGallery data, PackActivity p, s_2 loader) {
        // Stored on the activity before anything else, so the next loadData call takes the cached
        // branch and reprocesses this data without a request.
        p.x0 = data;
        String event = null;
        if (data != null) {
            event = "done";
        }
        if (result == null) {
            galleries.addAll(data.getGalleries());
            posts.addAll(data.getPosts());
            for (Post post : data.getPosts()) {
                idToPosts.put(""+post.id, post);
                if (!customerDetailsMap.containsKey(post.customerToken)) {
                    customerDetailsMap.put(post.customerToken, new i_2(post.name));
                }
            }

            // Blocked customers stored in the database
            ArrayList<b_2> comments = (ArrayList<b_2>) g0_2.a(new g0_2(p).getWritableDatabase());
            List<Object> tokens = new ArrayList<>();
            for (b_2 comment : comments) {
                tokens.add(comment.b);
            }

            for (Post post : data.getPosts()) {
                String facebookId = s_2.e(p);
                if(facebookId != null) {
                    facebookId = l_2.e(facebookId);
                }

                // DELETE THE POST IF IT'S PRIVATE AND WE DON'T OWN IT
                if ( (post.b && !post.customerToken.equalsIgnoreCase(facebookId))
                        || tokens.contains(post.customerToken)){
                    idToPosts.remove(""+post.id);
                    posts.remove(post);
                    for (Gallery gallery : data.getGalleries()) {
                        gallery.po.remove(""+ post.id);
                    }
                }
            }
            // Dynamic galleries 2 and 3 get their first page (offset 0) through s_2 and are
            // remembered in followers and yourPictures; other dynamic ids are skipped.
            String id = s_2.e(p);
            for (Gallery gallery : data.getGalleries()) {
                if (gallery.dynamic) {
                    if (gallery.id == 2) {
                        loader.i(p, gallery, id, 0, null, false);
                        followers = gallery;
                    } else if (gallery.id == 3) {
                        loader.j(p, gallery, id, 0, null, false, null);
                        yourPictures = gallery;
                    }

                }
            }
        }
        return event;
    }

    public static List<Gallery> getBestOfGalleries() {
        return bestOfGalleries;
    }

    public static void getBestOfGallery(PackActivity p, g_2<String> callback, String pictureId) {
        s_2 loader = new s_2();


        // Switching to another picture empties the cached list. For the same id with a non-empty
        // list, the callback gets "done" at once and no request is made.
        if(bestPictureId == null || !bestPictureId.equals(pictureId)) {
            bestOfGalleries.clear();
        }
        bestPictureId = pictureId;

        if (bestOfGalleries != null && !bestOfGalleries.isEmpty()) {
            callback.onCompleted(null, "done");
        } else {
            // When Colouring.c is false, the callback gets a null event and no request is sent.
            if (!Colouring.c(p.getApplicationContext())) {
                callback.onCompleted(null, null);
                return;
            }
            bestOfGalleries.clear();
            Context context = p.getApplicationContext();

            g_2<LatestGallery> future = new g_2<LatestGallery>() {
                @Override
                public void onCompleted(Exception result, LatestGallery results) {
                    // The callback always receives null as its exception; success or failure shows
                    // only in the event string.
                    String event = bestGalleryProcessData(result, pictureId, results, p, loader);
                    callback.onCompleted(null, event);
                }
            };

            // Example: for pictureId "abc" the path is /colouring/api/2.0/gallery/bestof/abc/0/100
            // on the BEST host, which is the first page.
            String api = "/colouring/api/2.0/gallery/bestof/" + pictureId + "/" + 0 + "/" + PAGE_COUNT;
            api = DataLoader.BASE_SERVER_AND_PORT_BEST + api;

            z_2 request = j_2.c(context);
            request.p("GET", api);
            t9.a_2 result = request.d(new y());
            ((p) result).l(future);
        }


    }

    public static List<Gallery> getGallery() {
        return galleries;
    }

    public static String getGalleryUrl(final Context activity) {
        return DataLoader.getGalleryUrl(activity);
    }

    public static Post getPost(final String id) {
        return idToPosts.get(id);
    }

    public static List<Post> getPosts() {
        return posts;
    }

    public static List<Post> getPosts(Gallery gallery) {
        return galleryPosts.get(gallery.id);
    }

    public static String getVersion() {
        return version;
    }

    public static void loadData(PackActivity p, g_2<String> callback) {
        final s_2 loader = new s_2();

        // p.x0 acts as the cache: null means nothing has been fetched yet for this activity.
        if (p.x0 == null) {
            if (!Colouring.c(p.getApplicationContext())) {
                callback.onCompleted(null, null);
                return;
            }
            galleries.clear();
            final Context context = p.getApplicationContext();
            long t1 = System.currentTimeMillis();

            g_2<LatestGallery> future = new g_2<LatestGallery>() {
                @Override
                public void onCompleted(Exception result, LatestGallery results) {
                    long t2 = System.currentTimeMillis();
                String event = galleryProcessData(result, results, p, loader);
                long t3 = System.currentTimeMillis();
                // Step 1 is the time from sending the request to the callback, Step 2 the merge,
                // and Total both together.
                System.out.println("LOAD DATA --> Step 1 (" + (t2 - t1) + ") Step 2 (" + (t3 - t2) + ") Total (" + (t3 - t1) + ")" );
                    callback.onCompleted(null, event);
                }
            };
            // First page of the latest feed: offset 0, with a fixed limit of 100.
            String api = "/colouring/api/2.0/gallery/latest/" + 0 + "/" + 100;


            api = DataLoader.BASE_SERVER_AND_PORT + api;

            z_2 request = j_2.c(context);
            request.p("GET", api);
            t9.a_2 result = request.d(new x_2());
            ((p) result).l(future);
        } else {
            // NO fetch, using cached copy
            galleries.clear();
            String event = galleryProcessData(null, p.x0, p, loader);
            callback.onCompleted(null, event);
        }
    }

    public static boolean loadMoreGallery(final PackActivity p, final Gallery gallery, int page, final p0_2 callback) {
        s_2 loader = new s_2();

        String id = s_2.e(p);
        if (gallery != null) {
            // Pages count from one: page 1 gives offset 0 and page 3 gives 200. Page 0 or below
            // would go negative and is clamped to 0.
            int offset = ((page * PAGE_COUNT) - PAGE_COUNT);
            if (offset < 0) {
                offset = 0;
            }
            // Galleries 2 and 3 are loaded through s_2 only when a user id exists; without one
            // they fall through to the URL branch, like any other gallery.
            if (gallery.id == 2 && id != null) {
                loader.i(p, gallery, id, offset, callback, false);
            } else if (gallery.id == 3 && id != null) {
                loader.j(p, gallery, id, offset, callback, false, null);
            } else {

                String api = "/colouring/api/2.0/single_gallery/" + gallery.id + "/" + offset + "/" + PAGE_COUNT;

                // Galleries tagged with pictureId by bestGalleryProcessData page through the
                // best-of endpoint on the BEST host; all others use the main host.
                if(gallery.pictureId != null) {
                    api = "/colouring/api/2.0/single_gallery/bestof/" + gallery.id + "/" + gallery.pictureId + "/" + offset + "/" + PAGE_COUNT;
                    api = DataLoader.BASE_SERVER_AND_PORT_BEST + api;
                } else {
                api = DataLoader.BASE_SERVER_AND_PORT + api;
                }

                late1(p, gallery, api, loader, callback);

            }
        }
        // Always returns true, whether or not gallery was null.
        return true;
    }

    /**
     * Parses the page with r_2 and delivers it to an f0_2 built from the loader, gallery, activity
     * and callback.
     */
    private static void late1(final PackActivity p, final Gallery gallery, String api, final s_2 loader,
            final p0_2 callback) {
        z_2 request = j_2.c(p);
        request.p("GET", api);
        t9.a_2 result = request.d(new r_2());

        final f0_2 g =
                new f0_2(loader, gallery, p, callback);

        ((p) result).l(g);
    }

    /**
     * Uses the id passed in and always goes through s_2.j, whatever the gallery id. The value
     * returned by s_2.e is discarded.
     */
    public static boolean loadUserGallery(final PackActivity p, final Gallery gallery, String id, int page, p0_2 callback,
            s_2.b_2 buttonListener) {
        s_2 loader = new s_2();
        s_2.e(p);
        if (gallery != null) {
            int offset = ((page * PAGE_COUNT) - PAGE_COUNT);
            if (offset < 0) {
                offset = 0;
            }
            loader.j(p, gallery, id, offset, callback, false, buttonListener);



        }
        return true;
    }

    public static void reloadGallery(final PackActivity p, final Gallery gallery) {
        s_2 loader = new s_2();

        String id = s_2.e(p);

        // Reloads only dynamic galleries that already have a post list. The list is cleared in
        // place, so anyone holding it sees it empty until s_2 refills it. The final true argument
        // differs from the false passed on first load.
        if (gallery != null && gallery.dynamic && galleryPosts.get(gallery.id) != null) {
            // Delete posts
            galleryPosts.get(gallery.id).clear();

            if (gallery.id == 2 && id != null) {
                loader.i(p, gallery, id, 0, null, true);
            } else if (gallery.id == 3 && id != null) {
                loader.j(p, gallery, id, 0, null, true, null);
            }
        }
    }

    /**
     * Match the literal ids 2 and 3 tested in the load and reload methods above.
     */
    public final static int YOUR_PICTURES = 3;
    public final static int FOLLOWING = 2;

    public static Followers followersList = null;
    public static Gallery followers = null;

    public static Gallery yourPictures = null;



    /**
     * Page size used for the offset arithmetic and request limits; the latest feed in loadData
     * uses its own literal 100.
     */
    public static final int PAGE_COUNT = 100;
}
