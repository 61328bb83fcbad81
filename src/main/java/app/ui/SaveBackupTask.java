/*
 * Timer task that, while the static imageEdited flag is set, hands the editor's off-screen bitmap,
 * the picture path and a backup path to ThumbnailSaver. The flag is not cleared here, so every run
 * while it stays set starts another save.
 */
package app.ui;

import com.fenvidex.colouring.AnnotateImageView;
import com.fenvidex.colouring.DrawingFragment;
import com.fenvidex.colouring.PackActivity;

import java.util.TimerTask;

public class SaveBackupTask extends TimerTask {
  public final DrawingFragment fragment;
  public final PackActivity activity;


  public SaveBackupTask(DrawingFragment fragment, PackActivity activity) {
    this.fragment = fragment;
    this.activity = activity;
  }

  public void run() {
    if (AnnotateImageView.imageEdited) {
      // strip an existing backup suffix before building the backup path
      String picturePath = fragment.imageEditor.picturePath;
      if (picturePath.endsWith("-BACKUP")) {
        picturePath = picturePath.substring(0, picturePath.indexOf("-BACKUP"));
      }
      // For example, "pic-BACKUP" and "pic" both end up with picturePath "pic" and backupPath
      // "pic-BACKUP".
      String backupPath = picturePath + "-BACKUP";
      ThumbnailSaver thumbnailSaver = new ThumbnailSaver(null);
      thumbnailSaver.execute(new SaveParams(activity, fragment.imageEditor.getOffBitmap(), picturePath, backupPath, fragment.imageEditor.picture));
    }
  }
}
