/*
 * Shows the outcome of a picture upload in UploadDialog and keeps the daily post counter in
 * preferences. The caller sets dialog after construction. With no dialog, or one no longer added,
 * nothing happens, and the counter is not changed either.
 */
package com.fenvidex.colouring.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.gallery.PictureLibrary;
import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
import com.koushikdutta.async.future.FutureCallback;

public class UploadResultCallback<T> implements FutureCallback<T> {
    public UploadDialog dialog=null;
    public Context context=null;


    public UploadResultCallback(PackActivity activity) {
        // Only the application context is kept, and it is used to read and write the default
        // shared preferences.
        this.context=activity.getApplicationContext();

    }

    @Override
    public void onCompleted(Exception e, T result) {
        if (dialog!=null && dialog.isAdded()) {
            if (dialog.getView() != null) {
                // The OK button appears for every outcome.
                Button button = (Button) dialog.getView().findViewById(R.id.okBtn);
                if (button!=null){
                    button.setVisibility(View.VISIBLE);
                }
            }

            // A failed upload and a "duplicate" result show their own message and leave the daily
            // counter unchanged.
            if (e != null) {
                TextView text = (TextView)dialog.getView().findViewById(R.id.title);
                text.setText(R.string.comms_error);
            }
            else if(result!=null && result.equals("duplicate")){
                String msg = dialog.getResources().getText(R.string.uploadDuplicateDialogMsg).toString();
                TextView text = (TextView)dialog.getView().findViewById(R.id.title);
                text.setText(msg);
            }
            else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // With no stored value the count starts at PictureLibrary.featuredCount. Each
                // successful upload stores one less, so a stored 3 becomes 2.
                int counter = prefs.getInt("DAILY_POSTS_COUNTER", PictureLibrary.featuredCount);
                prefs.edit().putInt("DAILY_POSTS_COUNTER", counter - 1).apply();
                String msg = dialog.getResources().getText(R.string.uploadDoneDialogMsg).toString();
                TextView text = (TextView)dialog.getView().findViewById(R.id.title);
                text.setText(msg);
            }
        }
    }
}
