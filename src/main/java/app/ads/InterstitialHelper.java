package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.fenvidex.colouring.PackActivity;

/**
 * Keeps one rewarded ad ready for the unlock dialog's "watch a video" button.
 */
public class InterstitialHelper {

    public static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    /** The loaded ad, or null while none is ready. */
    public RewardedAd ad = null;
    public PackActivity activity;

    public void loadAd(Activity activity) {
        this.activity = (PackActivity) activity;
        RewardedAd.load(activity, AD_UNIT_ID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd loaded) {
                ad = loaded;
            }
        });
    }
}
