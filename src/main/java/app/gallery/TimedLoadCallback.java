/*
 * Times a gallery load around GalleryStore.applyLatestGallery. The caller sets startTime when the
 * request starts. Step 1 is the time until the response arrived, step 2 is the merge time, and
 * both are printed to stdout. The wrapped callback then receives a null exception and the "done"
 * or null string.
 */
package app.gallery;

import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.gallery.ReportService;
import com.fenvidex.colouring.server.rest.data.LatestGallery;
import com.koushikdutta.async.future.FutureCallback;

public class TimedLoadCallback implements FutureCallback<LatestGallery> {
    public final PackActivity activity;
    public final ReportService galleryQuery;
    public final FutureCallback callback ;
    public final long startTime;

    public TimedLoadCallback(PackActivity activity, ReportService galleryQuery, long startTime, FutureCallback callback) {
        this.activity = activity;
        this.galleryQuery = galleryQuery;
        this.startTime = startTime;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Exception e, LatestGallery result) {
        long tic = System.currentTimeMillis();
        String error = GalleryStore.applyLatestGallery(e, result, activity, galleryQuery);
        long toc = System.currentTimeMillis();

        System.out.println("LOAD DATA --> Step 1 (" + (tic - startTime) + ") Step 2 (" + (toc - tic) + ") Total (" + (toc - startTime) + ")");

        // The exception is always replaced by null, so callers see a failure only when the result
        // is null and the string is null.
        callback.onCompleted(null, error);
    }
}
