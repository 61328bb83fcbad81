package app.ads;

import com.google.android.gms.ads.FullScreenContentCallback;

import com.fenvidex.colouring.PackActivity;

import app.ui.UnlockPictureDialog;

/**
 * When the ad closes, the next one is loaded and the unlock dialog's ad button shows that none is
 * ready yet.
 */
public class AdScreenCallback extends FullScreenContentCallback {

    public final InterstitialHelper helper;
    public final PackActivity activity;

    public AdScreenCallback(InterstitialHelper helper, PackActivity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        helper.ad = null;
        helper.loadAd(activity);
        UnlockPictureDialog dialog = (UnlockPictureDialog) activity.getFragmentManager().findFragmentByTag(UnlockPictureDialog.TAG);
        if (dialog != null) {
            dialog.refreshAdButton();
        }
    }
}
