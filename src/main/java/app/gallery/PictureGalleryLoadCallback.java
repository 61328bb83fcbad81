/*
 * Handles the galleries returned for one picture. It adds them to GalleryStore.pendingGalleries
 * tagged with the picture id, merges their posts into the shared indexes and filters reported and
 * blocked posts by the same rule as GalleryStore.applyLatestGallery. The wrapped callback then
 * receives the original exception and "done" or null. The pictureId tag is what makes
 * GalleryStore.loadGalleryPage use the bestof URL for these galleries.
 */
package app.gallery;

import android.database.sqlite.SQLiteDatabase;

import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Gallery;
import com.fenvidex.colouring.data.Post;
import com.fenvidex.colouring.gallery.CommentReportHelper;
import com.fenvidex.colouring.gallery.ReportService;
import com.fenvidex.colouring.gallery.LabelHolder;
import com.fenvidex.colouring.gallery.StringTriple;
import com.fenvidex.colouring.server.rest.data.LatestGallery;

import app.util.CommonUtils;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.List;

public class PictureGalleryLoadCallback implements FutureCallback {
    public final String pictureId;
    public final FutureCallback callback;
    public final PackActivity activity;

    /**
     * The query argument is not stored.
     */
    public PictureGalleryLoadCallback(String pictureId, PackActivity activity, ReportService query, FutureCallback callback) {
        this.pictureId = pictureId;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Exception e, Object responseObject) {
        LatestGallery result = (LatestGallery) responseObject;
        // This is "done" whenever a result exists, even if e is set. The wrapped callback receives
        // this string, not the LatestGallery.
        String error = result != null? "done": null;
        if(e == null && result != null) {
            GalleryStore.pendingGalleries.addAll(result.getGalleries());

            for (Gallery g : result.getGalleries()) {
                g.pictureId = pictureId;
            }

            // This is the shared GalleryStore.posts list itself, so the removals below change the
            // global list.
            List<Post> posts = GalleryStore.posts;
            posts.addAll(result.getPosts());



            for (Post p : result.getPosts()) {
                GalleryStore.postsById.put(p.id + "", p);
                if(!GalleryStore.authorsByToken.containsKey(p.customerToken)) {
                    LabelHolder label = new LabelHolder(p.name, p.avatar, p.customerToken);
                    GalleryStore.authorsByToken.put(p.customerToken, label);
                }
            }

            List<String> blockList = new ArrayList<>();
            CommentReportHelper crh = new CommentReportHelper(activity);
            SQLiteDatabase db = crh.getWritableDatabase();
            for (StringTriple blockDetail : crh.getBlocks(db)) {
                blockList.add(blockDetail.second);
            }
            crh.close();

            for (Post post : result.getPosts()) {
                String mapped = ReportService.getClientId(activity);

                if (mapped != null) {
                    mapped = CommonUtils.mapChars(mapped);
                }

                // Remove reported posts and posts of blocked users so they can not be seen
                if ((post.b && !post.customerToken.equalsIgnoreCase(mapped)) || blockList.contains(post.customerToken)) {
                    GalleryStore.postsById.remove(post.id + "");
                    posts.remove(post);
                    for (Gallery g : result.getGalleries()) {
                        g.po.remove("" + post.id);
                    }
                }
            }
        }

        callback.onCompleted(e, error);
    }
}
