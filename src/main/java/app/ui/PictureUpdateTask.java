/*
 * Runnable that passes a picture to a fragment's onPictureSelected with a null entry, so the
 * update can run later on whatever thread runs it.
 */
package app.ui;

import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Picture;

public class PictureUpdateTask implements Runnable {

    public final BaseFragment fragment;
    public final Picture picture;

    public PictureUpdateTask(final PackActivity activity, final BaseFragment fragment, final Picture picture) {
        this.fragment = fragment;
        this.picture = picture;
    }
    @Override
    public void run() {
        fragment.onPictureSelected(null, picture);
    }
}
