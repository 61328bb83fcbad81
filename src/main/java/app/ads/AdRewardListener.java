package app.ads;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import app.coins.CoinWallet;
import app.gallery.PictureLibrary;
import app.ui.UnlockPictureDialog;

/**
 * A watched ad earns the index's coins per ad, shown at once in the open unlock dialog.
 */
public class AdRewardListener implements OnUserEarnedRewardListener {

    public final InterstitialHelper helper;

    public AdRewardListener(InterstitialHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onUserEarnedReward(RewardItem reward) {
        CoinWallet.getInstance().addCoins(helper.activity, PictureLibrary.columnCount);
        UnlockPictureDialog dialog = (UnlockPictureDialog) helper.activity.getFragmentManager().findFragmentByTag(UnlockPictureDialog.TAG);
        if (dialog != null) {
            dialog.refreshBankBalanceText(helper.activity);
        }
    }
}
