package com.fenvidex.colouring;

import android.content.Context;

/**
 * This class facilitates JavaScript interfaces to Activities.
 *
 */
public class WebAppInterface {
    private static final String TAG = WebAppInterface.class.getSimpleName();

    Context context;

    /**
     * Creates a new instance with a target Activity context.
     *
     * @param context the target context.
     */
    WebAppInterface(Context context) {
        // AboutFragment registers this object in the WebView under the name "Android".
        this.context = context;
    }
}
