package app.ui;

import android.content.Context;
import android.net.Uri;

/**
 * Store pages of the app and its maker, and the app variant of this build. The same code builds
 * a main app, a Christian app and a doodle app; this build is the main one.
 */
public class StoreLinks {

    public static Uri appStoreUri = Uri.parse("market://details?id=com.fenvidex.colouring");
    public static Uri developerPageUri = Uri.parse("market://search?q=pub:Fenvidex");

    public static boolean isChristianApp(Context context) {
        return false;
    }

    public static boolean isDoodleApp(Context context) {
        return false;
    }
}
