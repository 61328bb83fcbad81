/*
 * Holds the app's gallery state in static collections and fills it from server responses.
 * applyLatestGallery merges a downloaded LatestGallery into the shared lists and the id and author
 * indexes. It then removes reported and blocked posts and starts the first load of the dynamic
 * galleries with ids 2 and 3. addPost and addGalleryPost append single posts as later pages
 * arrive. loadGalleryPage and reloadGallery either call the ReportService follower or latest
 * loaders or build a direct Ion request from the ImageCache URLs. PictureGalleryLoadCallback and
 * TimedLoadCallback read and write the same static fields.
 */
package app.gallery;

import android.database.sqlite.SQLiteDatabase;

import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Gallery;
import com.fenvidex.colouring.data.Post;
import com.fenvidex.colouring.gallery.CommentReportHelper;
import com.fenvidex.colouring.gallery.GalleryAdapter;
import com.fenvidex.colouring.gallery.GalleryLoadCallback;
import com.fenvidex.colouring.gallery.LabelHolder;
import com.fenvidex.colouring.gallery.LatestGalleryCallback;
import com.fenvidex.colouring.gallery.ReportService;
import com.fenvidex.colouring.gallery.StringTriple;
import com.fenvidex.colouring.server.rest.data.LatestGallery;

import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

public class GalleryStore {
    public static final List<Gallery> galleries = new ArrayList<Gallery>();
    public static final List<Post> posts = new ArrayList<Post>();
    public static final Map<Integer, List<Post>> postsByGallery = new HashMap<Integer, List<Post>>();

    /**
     * Keyed by the post id as a decimal string (id + ""), so getPost must be given that form: post
     * 42 is found under "42", not under 42.
     */
    public static final Map<String, Post> postsById = new HashMap<>();

    public static String lastSearch = null;
    public static Gallery firstDynamicGallery = null;
    public static Gallery secondDynamicGallery = null;

    /**
     * The first LabelHolder stored for a customer token stays; later posts with the same token
     * never replace its name or avatar.
     */
    public static final Map<String, LabelHolder> authorsByToken = new HashMap<String, LabelHolder>();
    /**
     * Filled by PictureGalleryLoadCallback and kept apart from galleries, so picture-specific
     * galleries do not mix with the main list.
     */
    public static List<Gallery> pendingGalleries = new ArrayList<>();

    /**
     * Indexes the post by id, creates the gallery's post list on first use and records the author
     * if the token is new. It then also appends the post to activity.previousLatest when that is
     * set. The same post added twice overwrites its postsById entry but appears twice in the
     * gallery list.
     */
    public static void addPost(PackActivity activity, Gallery gallery, Post post) {
        GalleryStore.postsById.put(post.id+"", post);
        List<Post> postsForGallery = postsByGallery.get(gallery.id);

        if(postsForGallery == null) {
            postsForGallery = new ArrayList<>();
            GalleryStore.postsByGallery.put(gallery.id, postsForGallery);
        }
        if(!GalleryStore.authorsByToken.containsKey(post.customerToken)) {
            LabelHolder label = new LabelHolder(post.name, post.avatar, post.customerToken);
            GalleryStore.authorsByToken.put(post.customerToken, label);
        }

        postsForGallery.add(post);
        if(activity.previousLatest != null) {
            activity.previousLatest.getPosts().add(post);
        }
    }

    /**
     * Same steps as addPost, except that the post is mirrored into activity.latestGallery instead
     * of previousLatest.
     */
    public static void addGalleryPost(PackActivity activity, Gallery gallery, Post post) {
        GalleryStore.postsById.put(post.id+"", post);

        List<Post> postsForGallery = GalleryStore.postsByGallery.get(gallery.id);

        if(postsForGallery == null) {
            postsForGallery = new ArrayList<>();
            postsByGallery.put(gallery.id, postsForGallery);
        }
        if(!GalleryStore.authorsByToken.containsKey(post.customerToken)) {
            LabelHolder label = new LabelHolder(post.name, post.avatar, post.customerToken);
            GalleryStore.authorsByToken.put(post.customerToken, label);
        }

        postsForGallery.add(post);
        if(activity.latestGallery != null) {
            activity.latestGallery.getPosts().add(post);
        }
    }

    /**
     * Returns "done" whenever result is non-null, even if e is also set, and null otherwise.
     * activity.latestGallery is assigned first, so a call with a null result clears it.
     */
    public static String applyLatestGallery(Exception e, LatestGallery result, PackActivity activity, ReportService galleryQuery) {
        activity.latestGallery = result;

        String error = result != null? "done": null;
        if(e == null && result != null) {
            // These are plain appends with no duplicate check, so applying the same response twice
            // doubles the entries in galleries and posts.
            GalleryStore.galleries.addAll(result.getGalleries());
            GalleryStore.posts.addAll(result.getPosts());

            for (Post p : result.getPosts()) {
                GalleryStore.postsById.put(p.id + "", p);
                if(!GalleryStore.authorsByToken.containsKey(p.customerToken)) {
                    LabelHolder label = new LabelHolder(p.name, p.avatar, p.customerToken);
                    GalleryStore.authorsByToken.put(p.customerToken, label);
                }
            }

            // The blocked tokens are the second element of each StringTriple from the local block
            // table. The helper is closed before filtering, because the list is already in memory.
            List<String> blockList = new ArrayList<>();
            CommentReportHelper crh = new CommentReportHelper(activity);
            SQLiteDatabase db = crh.getWritableDatabase();
            for (StringTriple blockDetail : crh.getBlocks(db)) {
                blockList.add(blockDetail.second);
            }
            crh.close();

            for (Post post : result.getPosts()) {
                // The client id is mapped through CommonUtils.mapChars so it can be compared with
                // post tokens. A post with b set survives only when its token matches the mapped
                // id, ignoring case. If the id is null, equalsIgnoreCase(null) is false, so every
                // such post is removed.
                String mapped = ReportService.getClientId(activity);

                if (mapped != null) {
                    mapped = CommonUtils.mapChars(mapped);
                }

                // Remove reported posts and posts of blocked users so they can not be seen
                if ((post.b && !post.customerToken.equalsIgnoreCase(mapped)) || blockList.contains(post.customerToken)) {
                    // The post is removed from all three places: the id index, the shared post
                    // list and the po of every gallery in this response, each keyed by the string
                    // id.
                    GalleryStore.postsById.remove(post.id + "");
                    posts.remove(post);
                    for (Gallery g : result.getGalleries()) {
                        g.po.remove("" + post.id);
                    }
                }
            }

            // This is the raw, unmapped id. Unlike loadGalleryPage, it is passed on even when it
            // is null.
            String customerToken = ReportService.getClientId(activity);

            // Each dynamic gallery with id 2 or 3 starts its first 100-post page with no adapter.
            // The last gallery seen with each id becomes firstDynamicGallery or
            // secondDynamicGallery.
            for (Gallery g : result.getGalleries()) {
                if(g.dynamic) {
                    if(g.id == 2) {
                        galleryQuery.loadFollowersGallery(activity, g, customerToken, 0, 100, null, false);
                        firstDynamicGallery = g;
                    } else if(g.id == 3) {
                        galleryQuery.loadLatestGallery(activity, g, customerToken, 0, 100, null, false, null);
                        secondDynamicGallery = g;
                    }
                }
            }
        }

        return error;
    }

    public static Post getPost(String postId) {
        return postsById.get(postId);
    }

    /**
     * Pages are 1-based with 100 posts each: page 1 gives start 0 and page 3 gives start 200, and
     * page 0 or below clamps to 0. It always returns true; posts arrive later through the
     * callbacks.
     */
    public static boolean loadGalleryPage(PackActivity activity, Gallery gallery, int page, GalleryAdapter grid) {
        ReportService galleryQuery = new ReportService();

        String customerToken = ReportService.getClientId(activity);
            int start = page * 100 - 100;
            if (start < 0) {
                start = 0;
            }

            if(gallery != null) {
                // Galleries 2 and 3 use ReportService only when a client id exists. Without one
                // they fall through to the generic single_gallery request.
                if(gallery.id == 2 && customerToken != null) {
                    galleryQuery.loadFollowersGallery(activity, gallery, customerToken, start, 100, grid, false);
                } else if(gallery.id == 3 && customerToken != null) {
                    galleryQuery.loadLatestGallery(activity, gallery, customerToken, start, 100, grid, false, null);
                } else {
                    StringBuilder url = new StringBuilder();
                    url.append(ImageCache.baseUrl).append("/colouring/api/2.0/").append("single_gallery");
                    url.append("/" + gallery.id + "/" + start + "/" + 100);

                    // A gallery tagged with a pictureId gets a new URL on imageUrl, with the
                    // picture id placed before start and count. For example, gallery 7, picture
                    // "p1", page 2 gives .../single_gallery/bestof/7/p1/100/100.
                    if(gallery.pictureId != null) {
                        url = new StringBuilder();
                        url.append(ImageCache.imageUrl).append("/colouring/api/2.0/").append("single_gallery/bestof");
                        url.append("/" + gallery.id + "/" + gallery.pictureId + "/" + start + "/" + 100);
                    }

                    Ion loader = Ion.getDefault(activity);

                    Builders.Any.B builder = loader.build(activity).load("GET", url.toString());

                    // LatestGalleryCallback parses the response, and GalleryLoadCallback receives
                    // it together with the gallery, activity and grid.
                    Future<LatestGallery> task = builder.as(new LatestGalleryCallback(galleryQuery));
                    GalleryLoadCallback gcb = new GalleryLoadCallback(galleryQuery, gallery, activity, grid);
                    task.setCallback(gcb);
                }
            }
        return true;
    }

    /**
     * Uses the same 1-based paging as loadGalleryPage, but always calls loadLatestGallery with the
     * caller's clientId whatever the gallery id, and passes loadListener through.
     */
    public static boolean loadGalleryPageWithListener(PackActivity activity, Gallery gallery, String clientId, int page, GalleryAdapter grid, ReportService.ReportCallback loadListener) {
        ReportService galleryQuery = new ReportService();

        ReportService.getClientId(activity);
        int start = page * 100 - 100;
        if (start < 0) {
            start = 0;
        }

        if(gallery != null) {
            galleryQuery.loadLatestGallery(activity, gallery, clientId, start, 100, grid, false, loadListener);
        }
        return true;
    }

    /**
     * Acts only on dynamic galleries that already have a post list. It clears that list in place,
     * so views that hold it see it empty, then requests the first page with the last flag set to
     * true. The list is cleared before the client-id check, so without an id it stays empty.
     */
    public static void reloadGallery(PackActivity activity, Gallery gallery) {
        ReportService galleryQuery = new ReportService();

        String customerToken = ReportService.getClientId(activity);

        if(gallery != null && gallery.dynamic && postsByGallery.get(gallery.id) != null) {
            postsByGallery.get(gallery.id).clear();

            if(gallery.id == 2 && customerToken != null) {
                galleryQuery.loadFollowersGallery(activity, gallery, customerToken, 0, 100, null, true);
            } else if(gallery.id == 3 && customerToken != null) {
                galleryQuery.loadLatestGallery(activity, gallery, customerToken, 0, 100, null, true, null);
            }
        }
    }
}
