/*
 * Stand-in for TopSnackbar (com.androidadvance:topsnackbar), which no registry serves any more:
 * only the members the app calls, handing on to Material's Snackbar. Its view holds the text
 * view R.id.snackbar_text, as the library's does.
 */
package com.androidadvance.topsnackbar;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class TSnackbar {

    private final Snackbar snackbar;

    private TSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(Snackbar.make(view, text, duration));
    }

    public View getView() {
        return snackbar.getView();
    }

    public void show() {
        snackbar.show();
    }
}
