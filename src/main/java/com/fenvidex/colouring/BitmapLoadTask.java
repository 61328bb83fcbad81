/*
 * Loads the bitmap for a Picture off the main thread and hands it to the listener on the main
 * thread. A picture marked as load-media comes from its file on disk, then from a "-BACKUP"
 * sibling, then from a blank white canvas. Any other picture with an id is read from a raw
 * resource, but only for the two store variants StoreLinks reports, and otherwise or on failure
 * from an ImageCache. The context is held weakly, so once it is collected the task yields null.
 */
package com.fenvidex.colouring;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;

import app.gallery.ImageCache;
import app.io.StreamUtils;
import app.ui.StoreLinks;

import com.fenvidex.colouring.data.Picture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * AsyncTask delivers exactly one of onPostExecute or onCancelled, so the listener hears
 * onBitmapLoaded once per run.
 */
public class BitmapLoadTask extends AsyncTask<Picture, Integer, Bitmap> {

	/**
	 * This class calls only onBitmapLoaded; the other two callbacks are left to whatever receives
	 * the listener, here the ImageCache.
	 */
	public static interface BitmapLoadListener {
		public void setProgressValue(int progress);
		public void onFileLoaded(File file);
		public void onBitmapLoaded(Bitmap bitmap);
	}

	public final Resources resources;
	/**
	 * A weak reference keeps a running task from holding the context alive; doInBackground returns
	 * null if it has been collected.
	 */
	public final WeakReference<Context> contextRef;
	public final BitmapLoadListener listener;

	public BitmapLoadTask(Context context, BitmapLoadListener bl, Resources res) {
		this.resources = res;
		this.contextRef = new WeakReference<Context>(context);
		this.listener = bl;
	}

	// puts the 8-byte image signature in place of the first 552 bytes before decoding
	public final Bitmap decodeBytes(byte[] data) {
		// ByteBuffer writes the long in its default big-endian order, giving the 8 prefix bytes.
		byte[] prefix = ByteBuffer.allocate(8).putLong(-8552249625308161526L).array();

		byte[] bytes = new byte[prefix.length + data.length];
		System.arraycopy(prefix, 0, bytes, 0, prefix.length);
		// data must hold at least 552 bytes, or the negative length makes arraycopy throw; 1000
		// input bytes give 8 + 448 = 456 bytes to decode.
		System.arraycopy(data, 552, bytes, prefix.length, data.length-552);
		// decodeByteArray returns null for undecodable bytes, which doInBackground treats as a
		// miss and then tries the cache.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Override
	public Bitmap doInBackground(Picture... pictures) {
		// Only the first picture is used; execute must receive at least one or this index throws.
		Picture picture = pictures[0];

		if (picture.isLoadMedia()) {
			 File origFile = new File(picture.getFilename());
			 File backupFile = new File(picture.getFilename() + "-BACKUP");
			 // attempt recovery from corrupted picture file
			 if (!origFile.exists() && !backupFile.exists()) {
				 // With neither file on disk a fixed 1536 x 1536 canvas is returned, whereas files
				 // that exist but fail to load fall through to a canvas sized by
				 // picture.getSize().
				 Bitmap canvas = Bitmap.createBitmap(1536, 1536, Config.ARGB_8888);
				 canvas.eraseColor(Color.WHITE);
				 return canvas;
			 }

			try {
				
				Bitmap bmp = null;
				if (origFile.exists()) {
					bmp = PictureFiles.loadBitmap(origFile);
				}
				// A null from the original file, whether it is absent or fails to load, triggers
				// the backup attempt.
				if (bmp == null) {
					if (backupFile.exists()) {
						bmp = PictureFiles.loadBitmap(backupFile);
					}
					if (bmp == null) {
						Bitmap canvas = Bitmap.createBitmap(picture.getSize(), picture.getSize(), Config.ARGB_8888);
						canvas.eraseColor(Color.WHITE);
						return canvas;
					}
				}
				return bmp;
			} catch (FileNotFoundException e) {
				// After this exception control leaves the branch and the method returns null at
				// the end.
				e.printStackTrace();
			}
		} else if (picture.getId() != null) {
			String key = "raw/" + picture.getId();
			String resName = PictureFiles.toResourceName(key);
			Bitmap bmp = null;
			Context c = contextRef.get();
			if (c != null) {
				// Other variants skip raw resources, leaving bmp null so the cache below is used
				// directly.
				if (StoreLinks.isChristianApp(c) || StoreLinks.isDoodleApp(c)) {
					InputStream is = null;
					try {
						is = resources.openRawResource(resources.getIdentifier(resName, "raw", c.getPackageName()));
						byte[] data = StreamUtils.readBytes(is);
						bmp = decodeBytes(data);
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (Resources.NotFoundException e1) {
						// a missing raw resource falls back to the image cache below
					} finally {
						// The stream is closed whether reading succeeded or threw.
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				if(bmp == null) {
					ImageCache cache = new ImageCache(c);
					try {
						bmp = cache.loadBitmap(c, picture.getId(), new WeakReference<BitmapLoadListener>(listener));
					} catch (PictureFiles.DirectoryMissingException e) {
						e.printStackTrace();
					}
				}
			}
			// Null here when the context was collected or every source failed.
			return bmp;
		}
		return null;
	}

	@Override
	public void onCancelled() {
		if (listener != null) {
			listener.onBitmapLoaded(null);
		}
	}

	@Override
	public void onPostExecute(Bitmap bitmap) {
		// The null check lets the task run without a listener.
		if (listener != null) {
			listener.onBitmapLoaded(bitmap);
		}
	}
}
