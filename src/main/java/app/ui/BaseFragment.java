package app.ui;

import android.app.Fragment;

import com.fenvidex.colouring.data.Picture;

import app.gallery.SortableEntry;

/**
 * A screen shown in PackActivity's container. Its arguments hold the screen it was opened from
 * ("PARENT_ID") and its string arguments ("ARGS_ID"), which the screens read into labels.
 */
public class BaseFragment extends Fragment {

    public String[] labels = null;

    /**
     * Called when a picture changed, so the screen can refresh what shows it.
     */
    public void onPictureSelected(SortableEntry entry, Picture picture) {
    }
}
