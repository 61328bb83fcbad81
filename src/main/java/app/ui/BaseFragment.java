package app.ui;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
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

    /**
     * Says that this needs a gallery sign-in; OK opens the profile screen (29) to sign in.
     */
    public void showLoginRequiredDialog(final Context context, int messageId) {
        final ConfirmDialog dialog = ConfirmDialog.newInstance(context.getString(messageId), context.getString(R.string.ok), context.getString(R.string.cancel), null, null);
        dialog.posListen = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((PackActivity) context).navigateTo(29, true);
            }
        };
        dialog.show(getFragmentManager(), "login");
    }
}
