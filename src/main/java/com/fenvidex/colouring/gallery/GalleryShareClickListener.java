/*
 * Handles the share button for a picture. It checks login, applies a per-day posting allowance
 * kept in default shared preferences, then starts exporting the picture and shows the upload
 * dialog. The exported file goes to callback, and the dialog is stored on dialogHolder.
 */
package com.fenvidex.colouring.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.androidadvance.topsnackbar.TSnackbar;
import com.fenvidex.coloring.R;
import com.fenvidex.colouring.BitmapLoadTask;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Picture;

import java.util.Calendar;

import app.gallery.PictureLibrary;

public class GalleryShareClickListener implements View.OnClickListener {
    public final GalleryScreen fragment;
    public final PackActivity activity;
    public final Context context;
    public final BitmapLoadTask.BitmapLoadListener callback;
    public final Picture picture;
    public final UploadResultCallback dialogHolder;

    public GalleryShareClickListener(GalleryScreen fragment, PackActivity colouringActivity, Context context, BitmapLoadTask.BitmapLoadListener callback, Picture picture, UploadResultCallback dialogHolder) {
        this.fragment = fragment;
        this.activity = colouringActivity;
        this.context = context;
        this.callback = callback;
        this.picture = picture;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void onClick(View view) {
        TSnackbar snackbar;
        View snackbarView;
        TextView textView;

        // Two gates stop the share. If the user is not logged in, a red snackbar appears; if the
        // client token is missing, the login dialog opens instead.
        if (!PackActivity.isLoggedIn(activity)) {
            activity.showSnackbar(R.string.share_must_login, 0, R.color.beanred);
            return;
        }

        if(ReportService.getClientToken(activity)==null){
            fragment.showLoginRequiredDialog(activity, R.string.must_login_desc);
            return;
        }
        int dailyPostsCounter;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // get the current day number (day of the year)
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        // When no day is saved the default is today, so a first run takes the same-day branch and
        // the counter starts at PictureLibrary.featuredCount.
        int savedDay = prefs.getInt("DAY", day);
        if (savedDay == day) {
            //same day, update counter
            prefs.edit().putInt("DAY", day).apply();
            dailyPostsCounter = prefs.getInt("DAILY_POSTS_COUNTER",PictureLibrary.featuredCount);
        } else {
            //reset counter
            prefs.edit().putInt("DAY", day).apply();
            // A new day resets the counter. For example, saved day 40 and today 41 puts
            // featuredCount back into both the preference and the local value.
            prefs.edit().putInt("DAILY_POSTS_COUNTER",PictureLibrary.featuredCount).apply();
            dailyPostsCounter = PictureLibrary.featuredCount;
        }

        // A counter of zero or less blocks the share. featuredCount is formatted into the message,
        // which shows as a top snackbar with white text on the beanred colour.
        if (dailyPostsCounter <= 0) {
            String message = view.getResources().getText(R.string.daily_allowance_exceeded).toString();
            message = String.format(message,PictureLibrary.featuredCount);
            snackbar = TSnackbar.make(activity.findViewById(android.R.id.content), message, 0);
            snackbarView = snackbar.getView();
            int colour = ResourcesCompat.getColor(activity.getResources(), R.color.beanred, null);
            textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbarView.setBackgroundColor(colour);
            snackbar.show();
            return;
        }

        // The export runs asynchronously with the last flag false, where the email listener passes
        // true. The dialog below opens without waiting for it.
        new PictureExportTask(activity, callback, fragment.getResources(), activity, false).execute(new Picture[]{picture});

        String msg = fragment.getResources().getString(R.string.uploadDialogMsg);
        String positive = fragment.getResources().getString(R.string.ok);
        String negative = fragment.getResources().getString(R.string.cancel);
        // The dialog receives only the MESSAGE and POSITIVE arguments, and it is shown with the
        // palette_reset string as its fragment tag.
        UploadDialog newFragment = new UploadDialog();
        Bundle extras = new Bundle();
        extras.putString("MESSAGE", msg);
        extras.putString("POSITIVE", positive);
        newFragment.setArguments(extras);
        newFragment.show(fragment.getFragmentManager(), fragment.getResources().getString(R.string.palette_reset));
        dialogHolder.dialog = newFragment;
    }
}
