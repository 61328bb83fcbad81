package app.ui;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's coin balance, kept in the default preferences. The method names are the code's own:
 * the "version number" is the balance.
 */
public class PreferenceHelper {

    public static final String COINS_KEY = "COINS";

    public static int getVersionNumber(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(COINS_KEY, 0);
    }

    public static void saveVersionNumber(Context context, int coins) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(COINS_KEY, coins).commit();
    }

    /** Whether the user has bought themes (PostUploadCallback's maker note): the app sells none, so never. */
    public static boolean hasThemes(Context context) {
        return false;
    }
}
