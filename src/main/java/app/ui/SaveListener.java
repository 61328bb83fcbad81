/*
 * Gets the file that ThumbnailSaver wrote, on the UI thread, or null.
 */
package app.ui;

import java.io.File;

public interface SaveListener {

    void onSaved(File f);
}
