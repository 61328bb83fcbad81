package app.coins;

import android.content.Context;

import app.ui.PreferenceHelper;

/**
 * The one wallet of coins, over the balance that PreferenceHelper keeps.
 */
public class CoinWallet {

    private static final CoinWallet instance = new CoinWallet();

    public static CoinWallet getInstance() {
        return instance;
    }

    public void addCoins(Context context, int coins) {
        PreferenceHelper.saveVersionNumber(context, PreferenceHelper.getVersionNumber(context) + coins);
    }
}
