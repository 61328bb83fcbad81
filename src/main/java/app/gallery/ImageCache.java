/*
 * Supplies the server base URLs and loads picture bitmaps and catalogue data. loadBitmap reads the
 * stored file through loadLocalFile, downloads it into the album directory when nothing could be
 * read, and turns the bytes into a Bitmap with decodeBitmap. isPictureMissing uses the same file
 * naming to decide whether a download is needed. isPlayServicesMissing runs one Play services
 * check and caches it in a static field; the constructor and getGalleryUrl trigger it. loadLatest,
 * loadRecommendations and searchPictures issue asynchronous Ion GET requests and hand the parsed
 * result to the caller's callback.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.BitmapLoadTask;
import com.fenvidex.colouring.PictureFiles;
import com.fenvidex.colouring.data.Picture;
import com.fenvidex.colouring.server.rest.data.Latest;
import com.fenvidex.colouring.server.rest.data.Recommendations;
import com.fenvidex.colouring.server.rest.data.Search;

import app.ui.StoreLinks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;

public class ImageCache {
    /**
     * These are mutable statics read at request time, here and in GalleryStore, so changing them
     * affects every later request.
     */
    public static String baseUrl = "https://pic-689d.kxcdn.com";
    public static String galleryUrl = "https://gallery-689d.kxcdn.com/";
    public static String imageUrl = "https://pic-689d.kxcdn.com";

    /**
     * Cached after the first successful lookup and never reset in this class.
     */
    public static File albumDirectory = null;

    public static Bitmap previewBitmap = null;
    /**
     * Null means not yet checked; the first call to isPlayServicesMissing fills it.
     */
    public static Boolean playServicesMissing = null;

    /**
     * Runs the check once and returns the cached answer afterwards. A repairable provider failure
     * shows a notification and continues. In every path the value comes from the availability
     * check on the next statement, unless something throws, in which case it is true.
     */
    public static boolean isPlayServicesMissing(Context ctx) {
        if(playServicesMissing == null) {
            try {
                try {
                    ProviderInstaller.installIfNeeded(ctx);
                } catch (GooglePlayServicesRepairableException e) {
                    GoogleApiAvailability.getInstance().showErrorNotification(ctx, e.getConnectionStatusCode());
                } catch (GooglePlayServicesNotAvailableException e) {
                    playServicesMissing = true;
                }
                // This overwrites the true set by the not-available catch. A status of 0, the
                // success code, gives false.
                playServicesMissing = !(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0);
            } catch (Exception e) {
                playServicesMissing = true;
            }
        }
        return playServicesMissing;
    }

    // Brings the security provider up to date where Play services can; the URLs keep their
    // scheme either way.
    public ImageCache(Context ctx) {
        isPlayServicesMissing(ctx);
    }

    /**
     * Triggers the one-time check and returns galleryUrl unchanged.
     */
    public static String getGalleryUrl(Context ctx) {
        isPlayServicesMissing(ctx);
        return galleryUrl;
    }

    /**
     * Get the filepath of a picture given an id and the android context
     *
     * @param ctx android context for the directory
     * @param pictureKey the name of the picture to get the filepath for
     * @return the filepath
     */
    public static String getAlbumFilePath(Context ctx, String pictureKey) throws PictureFiles.DirectoryMissingException {
        // The directory name comes from a string resource. If getExternalFilesDir returns null,
        // the method throws and the cache stays null, so the next call tries again. For key
        // "abc_BASE" the result is <dir>/abc_BASE.
        String directoryName = ctx.getString(R.string.album_directory);

        if (albumDirectory == null) {
            albumDirectory = ctx.getExternalFilesDir(directoryName);
            if (albumDirectory == null) {
                throw new PictureFiles.DirectoryMissingException();
            }
        }

        return albumDirectory.getAbsolutePath() + "/" + pictureKey;
    }

    /**
     * Check if the picture is missing from flash and needs to be downloaded.
     *
     * @param ctx android context to use to get the directory
     * @param picture the picture to check
     * @return true if the picture needs to be downloaded from server
     */
    public static boolean isPictureMissing(Context ctx, Picture picture) {
        // A null picture counts as missing, so callers go on to download.
        if (picture == null) {
            return true;
        }

        String thumb = picture.getThumb();
        // Some drawable names have hypens. Java does not support so will be underscore
        thumb = thumb.replace("-", "_");

        // Only these two app variants check bundled raw resources; getIdentifier returns 0 when no
        // such resource exists.
        if (StoreLinks.isChristianApp(ctx) || StoreLinks.isDoodleApp(ctx)) {
            // Check if the picture is bundled as a raw resource first.
            int drawableId = ctx.getResources().getIdentifier(thumb, "raw", ctx.getPackageName());
            if (drawableId != 0) {
                return false;
            }
        }

        // Check if the file exists in flash
        try {
            // The file name is the id with hyphens turned into underscores plus "_BASE", matching
            // the name loadBitmap writes. A missing directory is logged and the picture is treated
            // as missing.
            String fileName = getAlbumFilePath(ctx, picture.getId().replace('-', '_') + "_BASE");
            File file = new File(fileName);

            if (file.exists()) {
                return false;
            }
        } catch(PictureFiles.DirectoryMissingException e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * Loads a picture from file or server. If the picture file is missing from flash it will be downloaded;
     * a local file that can not be decoded is deleted and downloaded again.
     *
     * @param context Android context to use to get the directory
     * @param wholePictureId the id of the picture to load
     * @param progressListener listener to report the progress to
     * @return the bitmap of the loaded picture, or null if nothing could be loaded
     */
    public Bitmap loadBitmap(Context context, String wholePictureId, WeakReference<BitmapLoadTask.BitmapLoadListener> progressListener) throws PictureFiles.DirectoryMissingException {
        // Hyphens become underscores in both the file name and the URL. For example, "cat-01" maps
        // to file cat_01_BASE and URL baseUrl/images/cat_01.
        String pictureId = wholePictureId.replace('-', '_');

        File downloadFile;
        String fileName;
        String url;

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        fileName = getAlbumFilePath(context, pictureId + "_BASE");
        url = baseUrl + "/images/" + pictureId;

        loadLocalFile(context, out, fileName);

        downloadFile = new File(fileName);

        // An empty stream means no local bytes were read, so the file is downloaded. task.get()
        // blocks the calling thread until the download finishes or fails.
        if (out.size() == 0) {
            try {
                Ion imageLoader = Ion.getDefault(context);
                LoadBuilder<Builders.Any.B> builder = imageLoader.build(context);
                Builders.Any.B load = builder.load("GET", url);
                load.noCache();

                Builders.Any.B request = load.progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long current, long total) {
                        try {
                            if (progressListener != null && progressListener.get() != null) {
                                // The percentage is computed in long arithmetic before the cast:
                                // 512 of 2048 bytes gives 25.
                                int prog = (int)((current * 100) / total);
                                progressListener.get().setProgressValue(prog);
                            }
                        } catch (NullPointerException ignored) {}
                    }
                });

                Future<File> task = request.write(downloadFile);

                task.get();
            } catch (InterruptedException e) {
                // The partial file is deleted, so the re-read below finds nothing and the method
                // returns null.
                Log.e("ImageCache", "Interrupted on download, deleting file", e);
                downloadFile.delete();
            } catch (ExecutionException e) {
                Log.e("ImageCache", "Exception on download, deleting file", e);
                downloadFile.delete();
            }
        } else {
            try {
                // If local bytes exist, decode them. Any decoding exception is swallowed, so a
                // failure falls through to the delete-and-retry branch.
                Bitmap bitmap = decodeBitmap(out.toByteArray());
                if(bitmap != null) {
                    return bitmap;
                }
            } catch(Exception ex) {}

            // Deleting the undecodable file makes the recursive call take the download branch. If
            // the delete fails, control drops to the re-read below.
            if (downloadFile.delete()) {
                // downloaded again, now that no local file is left
                return loadBitmap(context, wholePictureId, progressListener);
            }
        }

        // After a download this reads the newly written file into the stream, which is still empty
        // on that path.
        loadLocalFile(context, out, fileName);

        if (out.size() == 0) {
            return null;
        }

        return decodeBitmap(out.toByteArray());
    }

    // Replaces the 552-byte header of the stored file with the 8-byte PNG signature; a shorter
    // file, such as an error body, gives null
    public final Bitmap decodeBitmap(byte[] pngBytes) {
        // decodeByteArray gets the whole temp array, built from the 8-byte head followed by the
        // bytes from offset 552 onward.
        if (pngBytes.length < 552) {
            return null;
        }

        // ByteBuffer writes the long in big-endian order, so these 8 bytes form the head placed in
        // front of the data.
        long headl = -8552249625308161526L;
        byte[] head = ByteBuffer.allocate(8).putLong(headl).array();
        byte[] temp = new byte[pngBytes.length + head.length];

        System.arraycopy(head, 0, temp, 0, head.length);
        System.arraycopy(pngBytes, 552, temp, head.length, pngBytes.length - 552);

        return BitmapFactory.decodeByteArray(temp, 0, temp.length);
    }

    // Reads the local file into the stream if it exists
    public final void loadLocalFile(Context ctx, ByteArrayOutputStream out, String fileName) {
        File file = new File(fileName);

        if (file.exists()) {
            try {
                Ion imageLoader = Ion.getDefault(ctx);

                LoadBuilder<Builders.Any.B> builder = imageLoader.build(ctx);
                Builders.Any.B load = builder.load("GET", fileName);

                Future<ByteArrayOutputStream> task = load.write(out);
                task.get();
            } catch(InterruptedException e) {
                Log.e("ImageCache", "Interrupted on local load", e);
                e.printStackTrace();
            } catch(ExecutionException e) {
                Log.e("ImageCache", "Exception on local load", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests baseUrl/data/latest and parses it through LatestTypeToken; the callback runs when
     * the request completes.
     */
    public void loadLatest(Context ctx, FutureCallback<Latest> callback) {
        Builders.Any.B load = Ion.getDefault(ctx).build(ctx).load("GET", baseUrl + "/data/" + "latest");

        Future<Latest> task = load.as(new LatestTypeToken(this));
        task.setCallback(callback);
    }

    /**
     * Requests baseUrl/data/recommendations and parses it through RecommendationsTypeToken, in the
     * same way as loadLatest.
     */
    public void loadRecommendations(Context ctx, FutureCallback<Recommendations> callback) {
        Builders.Any.B load = Ion.getDefault(ctx).build(ctx).load("GET", baseUrl + "/data/" + "recommendations");

        Future<Recommendations> task = load.as(new RecommendationsTypeToken(this));
        task.setCallback(callback);
    }

    public void searchPictures(Context ctx, String query, FutureCallback<Search> callback) {
        Ion imageLoader = Ion.getDefault(ctx);

        LoadBuilder<Builders.Any.B> builder = imageLoader.build(ctx);
        // The query is appended as given right after "search?query=".
        Builders.Any.B load = builder.load("GET", baseUrl + "/colouring/api/1.0/" + "search?query=" + query);

        Future<Search> task = load.as(new TypeToken<Search>() {});
        task.setCallback(callback);
    }

}
