/*
 * Saves a picture bitmap and a square thumbnail next to it, then clears the picture's user
 * filename and posts a PictureUpdateTask for the current fragment to the UI thread. The full image
 * is written to a TMP- file that is renamed onto the target. Run as an AsyncTask, the work happens
 * in the background and the SaveListener gets the resulting file, or null, on the UI thread.
 */
package app.ui;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.PictureFiles;
import com.fenvidex.colouring.data.Picture;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailSaver extends AsyncTask<SaveParams, Void, File> {

    public final SaveListener listener;

    public ThumbnailSaver(SaveListener listener) {
        this.listener = listener;
    }

    /**
     * With a null bitmap nothing is written and null is returned; activity and picture are used
     * only when there is a bitmap.
     */
    public static File saveThumbnail(final PackActivity activity, final Bitmap b, String path, String altPath, final Picture picture) {
        // Use the alternative file when the main file exists and the alternative is missing or not newer;
        // without an alternative, strip a trailing backup suffix from the path.
        File f = new File(path);
        if (altPath != null) {
            File alt = new File(altPath);
            // For example, if both files exist with the main modified at 2000 and the alternative
            // at 1500, the main is not older, so the alternative is the target. If the alternative
            // is newer, the main path is kept.
            if (f.exists() && !alt.exists() || f.exists() && alt.exists() && f.lastModified() >= alt.lastModified()) {
                f = alt;
            }
        } else if (path.endsWith("-BACKUP")) {
            // Cuts at the first "-BACKUP", so "cat.png-BACKUP" becomes "cat.png".
            String fullpath = path.substring(0, path.indexOf("-BACKUP"));
            f = new File(fullpath);
        }

        File thumbFile = null;
        if (b != null) {
            BufferedOutputStream bis1 = null;
            File tmpFolder = f.getParentFile();
            // Uses the name up to its first dot, so "cat.v2.png" gives "TMP-cat.png". The name
            // must contain a dot, since substring(0, -1) throws.
            File tmp = new File(tmpFolder, "TMP-" + f.getName().substring(0, f.getName().indexOf(".")) + ".png");
            try {
                bis1 = new BufferedOutputStream(new FileOutputStream(tmp));
                b.compress(PictureFiles.imageFormat, 100, bis1);
            } catch (FileNotFoundException fnf) {
                fnf.printStackTrace();
            } finally {
                if (bis1 != null) {
                    try {
                        // A failed flush is logged and the close is still attempted.
                        bis1.flush();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    try { bis1.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
                }
            }

            if (tmp.getParentFile().exists()) {
                if (tmp.exists()) {
                    // The rename runs only when the temp file exists, so a failed open leaves the
                    // target file as it was.
                    tmp.renameTo(f);
                }
            }

            BufferedOutputStream bis = null;
            Bitmap bmp = null;
            try {
                boolean highEndDevice = Colouring.isHighEndDevice(activity);
                // ThumbnailUtils.extractThumbnail scales and centre-crops to a square: 400 by 400
                // on high-end devices and 300 by 300 otherwise.
                bmp = ThumbnailUtils.extractThumbnail(b, highEndDevice ? 400 : 300, highEndDevice ? 400 : 300);
                String backup = f.getAbsolutePath().contains("-BACKUP") ? "-BACKUP" : "";
                // "cat.png" gives "cat-thumb.png", the name ThumbnailLoader reads. A target chosen
                // with a "-BACKUP" path gives "cat-thumb.png-BACKUP".
                thumbFile = new File(f.getParentFile(), f.getName().substring(0, f.getName().indexOf(".")) + "-thumb.png" + backup);
                // Returns false if the file already exists; the stream below overwrites it either
                // way.
                thumbFile.createNewFile();
                bis = new BufferedOutputStream(new FileOutputStream(thumbFile));
                bmp.compress(PictureFiles.imageFormat, 100, bis);
            } catch (FileNotFoundException fnf) {
                fnf.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                if (bis != null) {
                    try {
                        bis.flush();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    try { bis.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
                }
            }
            // Reached even when either write failed with a FileNotFoundException or IOException,
            // since those are caught and logged.
            picture.setUserFilename(null);


            // This runs on the worker thread, so the fragment update is posted to the UI thread,
            // and only when the current fragment is a BaseFragment.
            if (activity.getCurrentFragment() instanceof BaseFragment) {
                BaseFragment frag = (BaseFragment)activity.getCurrentFragment();
                activity.runOnUiThread(new PictureUpdateTask(activity, frag, picture));
            }
            // Returns the chosen target path whether or not the writes succeeded.
            return f;
        }
        return null;
    }

    /**
     * Only the first SaveParams is used. Returns the saved file, or null when there was no bitmap.
     */
    public File saveInBackground(final SaveParams... params) {
        return saveThumbnail(params[0].activity, params[0].bitmap, params[0].path, params[0].altPath, params[0].picture);
    }

    @Override
    public File doInBackground(SaveParams... params) {
        // Called on the AsyncTask's worker thread.
        return saveInBackground(params);
    }

    @Override
    public void onPostExecute(File file) {
        super.onPostExecute(file);
        // Called on the UI thread; a missing listener just skips the notice.
        if (listener != null) listener.onSaved(file);
    }
}
