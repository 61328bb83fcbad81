package app.gallery;

import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.gallery.CustomerSession;
import com.fenvidex.colouring.server.rest.data.LatestGallery;

public class TimedLoadCallback implements k8.g_2 {
    public final PackActivity activity;
    public final CustomerSession galleryQuery;
    public final k8.g_2 callback ;
    public final long startTime;

    public TimedLoadCallback(PackActivity activity, CustomerSession galleryQuery, long startTime, k8.g_2 callback) {
        this.activity = activity;
        this.galleryQuery = galleryQuery;
        this.startTime = startTime;
        this.callback = callback;
    }

    @Override
    public void a(Exception e, Object responseObject) {
        LatestGallery result = (LatestGallery) responseObject;
        long tic = System.currentTimeMillis();
        String error = GalleryStore.applyLatestGallery(e, result, activity, galleryQuery);
        long toc = System.currentTimeMillis();

        System.out.println("LOAD DATA --> Step 1 (" + (tic - startTime) + ") Step 2 (" + (toc - tic) + ") Total (" + (toc - startTime) + ")");

        callback.a(null, error);
    }
}
