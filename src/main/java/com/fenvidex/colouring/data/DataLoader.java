/*
 * Loads colouring-picture images and JSON feeds over HTTP(S), and caches full pictures as files in
 * an app-specific external directory. The constructor and getGalleryUrl check a process-wide
 * disableHttps flag that is computed once. When the flag is set, they rewrite the shared static
 * base URLs from https to http, so every URL built from those statics afterwards uses http.
 * fetchFullPicture first tries the cached file through loadLocally, downloads into that file if
 * nothing was read, and decodes the bytes with getBitmap. The JSON loaders build a URL from the
 * base plus a static or dynamic prefix and pass the parsed result to a callback the caller
 * supplies.
 */
package com.fenvidex.colouring.data;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import ba.f_2;

import c5.e_2;
import c5.g_2;
import c5.h_2;

import c9.p;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.server.rest.data.Latest;
import com.fenvidex.colouring.server.rest.data.Recommendations;
import com.fenvidex.colouring.server.rest.data.Search;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;

import n9.g0_2;
import n9.j_2;
import n9.z_2;

public class DataLoader {

	/**
	 * When true, the latest, latest-version and recommendations loaders use the DYNAMIC path
	 * prefix instead of STATIC; loadSearchJson always uses DYNAMIC.
	 */
	public static final boolean dynamic = false; // VERSION -- SET TO FALSE FOR LIVE --
	public static final boolean SKIP_RAW_THUMBS = false;
	public static final boolean SKIP_RAW_IMAGES = false;

	/**
	 * Mutable so the constructor can switch it to http; URLs in both loaders are built from these
	 * fields at call time, so the switch must happen before a URL is built.
	 */
	public static String BASE_SERVER_AND_PORT = "https://content.example";
	public static String BASE_SERVER_AND_PORT_BEST = "https://content.example";
	public static String BASE_SERVER_AND_PORT_COMMENT_NOTIFICATION_NOCACHE = "https://content-live.example";

	public static final String DYNAMIC = "/colouring/api/1.0/";
	
	public static final String THUMBS_URL = "/thumbs/";
	private static final String IMAGES_URL = "/images/";
	private static final String STATIC = "/data/";
	
	private static final String LATEST_URL = "latest";

	private static final String RECOMMENDATIONS_URL = "recommendations";
	private static final String LATEST_VERSION_URL = "latest_version";
	private static final String SEARCH_URL = "search?query=";
	/**
	 * Filled on the first getExternalFilesDir call; after that, the directory name passed in is
	 * ignored.
	 */
	private static File externalFilesDir = null;
	/**
	 * Shared between callers through setLoadedBitmap and getLoadedBitmap; nothing in this class
	 * fills it itself.
	 */
	private static Bitmap loadedBitmap = null;
	/**
	 * Null means not yet computed; after the first disableHttps call the value stays fixed for the
	 * life of the process.
	 */
	private static Boolean disableHttps;
	private static String galleryUrl = "https://media.example/";
	private static final String LOG_TAG = DataLoader.class.getSimpleName();

	/**
	 * Repeated construction is harmless, because once a URL starts with "http:" the replace finds
	 * no "https" to change.
	 */
	public DataLoader(Context context)
	{
		if(disableHttps(context))
		{
			BASE_SERVER_AND_PORT = BASE_SERVER_AND_PORT.replace("https", "http");
			BASE_SERVER_AND_PORT_BEST = BASE_SERVER_AND_PORT_BEST.replace("https", "http");
			
			galleryUrl = galleryUrl.replace("https", "http");
		}
	}

	/**
	 * Computed once and cached. The result is true when the checks below throw anything other than
	 * h_2, or when e_2.d.d returns a nonzero value.
	 */
	private static boolean disableHttps(Context context)
	{
		if (disableHttps == null) {
			try {
				try {
					a6.a_2.a(context);
				} catch (h_2 gpsAvailabilityException) {
					// On h_2, a resolution intent is built from the exception's code a and handed
					// to e_2.i wrapped in an immutable PendingIntent, or as null if b returned
					// none; execution then continues to the status check below.
					Object obj = e_2.c;
					e_2 instance = e_2.d;
					int code = gpsAvailabilityException.a;
					Intent errorResolutionIntent = instance
							.b(code, context, "n");
					PendingIntent errorResolutionPendingIntent = errorResolutionIntent == null ? null
							: PendingIntent.getActivity(context, 0,
									errorResolutionIntent,
									PendingIntent.FLAG_IMMUTABLE
											| PendingIntent.FLAG_UPDATE_CURRENT);
					instance.i(context, code,
							errorResolutionPendingIntent);
				} catch (g_2 gpsAvailabilityException) {
					// Not available, disable https
					disableHttps = true;
				}

				// Zero keeps https; any other result turns on the http fallback.
				disableHttps = e_2.d.d(context) != 0;
			} catch (Exception e) {
				// Any other failure, including unchecked exceptions from the calls above, also
				// falls back to http.
				disableHttps = true;
			}

		}
		return disableHttps;

	}

	// Stored pictures start with 552 bytes of padding; replace them with the PNG signature before decoding
	private Bitmap getBitmap(byte[] bytesTotal)
	{
		// ByteBuffer writes big-endian by default, so the eight bytes come out in the order they
		// appear in the literal.
		byte[] prefixBytes = ByteBuffer.allocate(8).putLong(0x89504e470d0a1a0aL).array();
		
		// The array is sized as prefix plus the whole input, while only 8 + (length - 552) bytes
		// are copied in. For a 10,000-byte input, combined holds 10,008 bytes, of which the first
		// 9,456 carry data.
		byte[] combined = new byte[prefixBytes.length + bytesTotal.length];
		
		System.arraycopy(prefixBytes,0,combined,0         		  ,prefixBytes.length);
		// An input shorter than 552 bytes gives a negative length and arraycopy throws;
		// fetchFullPicture catches that on its first decode attempt.
		System.arraycopy(bytesTotal, 552,combined,prefixBytes.length,bytesTotal.length - 552);
		
		return BitmapFactory.decodeByteArray(combined, 0, combined.length);
	}

	
	/**
	 * When the platform returns no directory, g_2 is thrown unchecked through sneakyThrow;
	 * isBasePictureCached catches exactly that type.
	 */
	private static File getExternalFilesDir(Context context, String name) {
		if (externalFilesDir == null) {
			externalFilesDir = context.getExternalFilesDir(name);
			if (externalFilesDir == null) {
				throw sneakyThrow(new com.fenvidex.colouring.h_2.g_2());
			}
		}
		return externalFilesDir;
	}

	/**
	 * Writes the rewritten URL back to the static field, so later callers get it too.
	 */
	public static String getGalleryUrl(Context context) {
		if(disableHttps(context))
		{
			galleryUrl = galleryUrl.replace("https", "http");
		}
		
		return galleryUrl;
	}

	public static Bitmap getLoadedBitmap() {
		return loadedBitmap;
	}

	/**
	 * Every cached file sits directly under the directory named by R.string.album_directory.
	 */
	public static String getLocalPath(Context context, String filename) {
		return getExternalFilesDir(context, context.getString(R.string.album_directory)).getAbsolutePath() + "/"
				+ filename;
	}

	/**
	 * Returns false when the picture is available locally, either as a raw resource or as an
	 * existing "<id>_BASE" file. Returns true when picture is null, when the file is missing, or
	 * when external storage is unavailable.
	 */
	public static boolean isBasePictureCached(Context c, Picture picture) {
		if (picture == null) {
			return true;
		}
		// Check to see if picture is in res\raw
		String imageName = picture.getThumb().replace("-", "_");
		// The raw-resource lookup runs only when f_2.b or f_2.c holds; otherwise only the file
		// check decides.
		if (f_2.b(c) || f_2.c(c)) {
			int drawableId = c.getResources().getIdentifier(imageName, "raw", c.getPackageName());
			if (drawableId != 0) {
				return false;
			}
		}
		try {
			String downloadLocation = getLocalPath(c, picture.getId() + "_BASE");
			File fileLocation = new File(downloadLocation);
			return !fileLocation.exists();
		} catch (Exception externalAccessException) {
			// Only g_2 from getExternalFilesDir is swallowed; any other exception is rethrown.
			if (!(externalAccessException instanceof com.fenvidex.colouring.h_2.g_2)) {
				throw externalAccessException;
			}
			externalAccessException.printStackTrace();
			return true;
		}
	}

	/**
	 * Reads the file into baos through the request library. If the file is missing, or the load is
	 * interrupted or fails, baos is left unchanged, which callers detect by a size of zero.
	 */
	private void loadLocally(final Context context, final ByteArrayOutputStream baos, final String imageDownloadLocation) {
		File imageFile = new File(imageDownloadLocation);
		// Check to see if the file exists
		if (imageFile.exists()) {
			try {

				z_2 request = j_2.c(context);
				request.p("GET", imageDownloadLocation);
				request.u(baos).get();
			} catch (InterruptedException e) {
				Log.e(LOG_TAG, "Interrupted on local load", e);
				e.printStackTrace();
			} catch (ExecutionException e) {
				Log.e(LOG_TAG, "Exception on local load", e);
				e.printStackTrace();
			}
		}
	}

	public static void setLoadedBitmap(Bitmap bitmap) {
		DataLoader.loadedBitmap = bitmap;
	}

	public Bitmap fetchFullPicture(final Context context, String id,
								   final WeakReference<com.fenvidex.colouring.a_2.a_3> finalListener) {

		// Hyphens become underscores in both the cache file name and the download URL.
		String pictureUrl = id.replace('-', '_');

		String imageDownloadLocation;
		File imageFile = null;

		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		imageDownloadLocation = getLocalPath(context, pictureUrl + "_BASE");
		String imageDownloadSource = BASE_SERVER_AND_PORT + IMAGES_URL + pictureUrl;

		loadLocally(context, baos, imageDownloadLocation);
		imageFile = new File(imageDownloadLocation);
		// An empty buffer means there is no local copy, so the image is downloaded straight into
		// imageFile; a non-empty buffer goes to the decode branch.
		if (baos.size() == 0) {
			try {

				z_2 request = j_2.c(context);
				request.p("GET", imageDownloadSource);
				request.h();
				request.e(new g0_2() {
					@Override
					public void onProgress(long value, long total) {
						try {
							if (finalListener != null
									&& finalListener.get() != null) {
								// Example: 512 of 2048 bytes gives 100*512/2048 = 25 percent. The
								// 100L keeps the multiplication in long range for large files.
								finalListener.get().setProgressValue(
										(int) ((100L * value) / total));
							}
						} catch (NullPointerException npe) {

						}
					}
				}).i(imageFile).get();

			} catch (InterruptedException e) {
				Log.e(LOG_TAG, "Interrupted on download, deleting file", e);
				// Deleting the partial file stops a later loadLocally from treating a truncated
				// download as a cached copy.
				imageFile.delete();
			} catch (ExecutionException e) {
				Log.e(LOG_TAG, "Exception on download, deleting file", e);
				imageFile.delete();
			}
		} else {
			Bitmap bmp = null;
			try {
				bmp = getBitmap(baos.toByteArray());
			} catch (Exception e) {
				bmp = null;
			}

			if (bmp != null) {
				return bmp;
			}
			// A local file that fails to decode is deleted and the method recurses. The next call
			// finds no file and takes the download branch, so the recursion is one level deep. If
			// the delete fails, the code falls through and rereads the same file.
			if (imageFile.delete()) {
				// downloaded again, now that no local file is left
				return fetchFullPicture(context, id, finalListener);
			}
		}

		// Assume loaded to imageFile
		loadLocally(context, baos, imageDownloadLocation);
		// Still empty after the second read means neither the cache nor the download produced any
		// data.
		if (baos.size() == 0) {
			return null;
		} else {
			return getBitmap(baos.toByteArray());
		}

	}

	/**
	 * The Gson type token fixes the parse target as Latest; l hands the finished result to the
	 * caller's callback.
	 */
	public void loadLatestJson(final Context packActivity, c9.g_2<Latest> future) {
		String jsonUrl = BASE_SERVER_AND_PORT + (dynamic ? DYNAMIC : STATIC) + LATEST_URL;

		z_2 request = j_2.c(packActivity);
		request.p("GET", jsonUrl);
		p result = (p) request.d(new com.google.gson.reflect.a_2<Latest>() {});
		result.l(future);

	}

	public void loadLatestVersionJson(final Context packActivity, c9.g_2<String> future) {
		String jsonUrl = BASE_SERVER_AND_PORT + (dynamic ? DYNAMIC : STATIC) + LATEST_VERSION_URL;

		z_2 request = j_2.c(packActivity);
		request.p("GET", jsonUrl);
		// Uses g() with no type token, matching the String-typed callback.
		p result = (p) request.g();
		result.l(future);

	}

	public void loadRecommendationsJson(final Context packActivity, c9.g_2<Recommendations> future) {
		String jsonUrl = BASE_SERVER_AND_PORT + (dynamic ? DYNAMIC : STATIC) + RECOMMENDATIONS_URL;

		z_2 request = j_2.c(packActivity);
		request.p("GET", jsonUrl);
		p result = (p) request.d(new com.google.gson.reflect.a_2<Recommendations>() {});
		result.l(future);
	}

	public void loadSearchJson(final Context packActivity, String query, c9.g_2<Search> future) {
			String jsonUrl = BASE_SERVER_AND_PORT + DYNAMIC + SEARCH_URL + query;
		z_2 request = j_2.c(packActivity);
		request.p("GET", jsonUrl);
		p result = (p) request.d(new com.google.gson.reflect.a_2<Search>() {});
		result.l(future);
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
