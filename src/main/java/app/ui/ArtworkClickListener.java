/*
 * Handles a tap on the artwork button in the bottom bar. Unless screen 22 is already showing, it
 * resets the bottom buttons, gives this button a light grey background and then navigates to
 * screen 22.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;

public class ArtworkClickListener implements View.OnClickListener {

    public final PackActivity activity;
    public final ImageButton button;
    public final Context context;

    public ArtworkClickListener(PackActivity packActivity, ImageButton myArtButton, Context ctx) {
        activity = packActivity;
        button = myArtButton;
        context = ctx;
    }

    @Override
    public void onClick(View v) {
        // currentScreen is static, so this reads state shared by the activity class rather than by
        // this activity instance.
        if (PackActivity.currentScreen == 22) {
            return; // same button does nothing
        }
        activity.resetBottomButtons();
        button.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_button_lightgrey));
        activity.navigateTo(22, false);
    }
}
