/*
 * Runs when an exported picture file is ready. It tags the file's EXIF maker note with the
 * picture's stored stats, then uploads the file as a multipart post with Ion. progressHolder
 * receives the upload outcome, or a FileNotFoundException when no file came back.
 */
package com.fenvidex.colouring.gallery;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.widget.EditText;

import com.fenvidex.colouring.BitmapLoadTask;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Picture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.gallery.ImageCache;
import app.ui.PreferenceHelper;
import com.koushikdutta.ion.Ion;

public class PostUploadCallback implements BitmapLoadTask.BitmapLoadListener {

    public final GalleryScreen fragment;
    public final PackActivity activity;
    public final Picture picture;
    public final UploadResultCallback progressHolder;
    public final EditText desc;

    public PostUploadCallback(GalleryScreen fragment, PackActivity colouringActivity, Picture picture, UploadResultCallback progressHolder, EditText desc) {
        this.fragment = fragment;
        this.activity = colouringActivity;
        this.picture = picture;
        this.progressHolder = progressHolder;
        this.desc = desc;
    }

    @Override
    public void setProgressValue(int progressValue) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
    }

    @Override
    public void onFileLoaded(File file) {
        // A failed export sends nothing; the dialog shows the error as for a failed upload.
        if (file == null) {
            progressHolder.onCompleted(new FileNotFoundException(), null);
            return;
        }
        PackActivity activity;
        StatsDatabase statsDb;
        activity = this.activity;
        statsDb = new StatsDatabase(activity);
        // Stats are looked up by the picture's filename. With no stats the file is uploaded
        // untagged.
        PostState stats = statsDb.loadStats(statsDb.getWritableDatabase(), picture.getFilename());
        if (stats != null) {
            try {
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                boolean edited = picture.getFilename().contains("_EDIT");

                // For example, likes 3, state 1, timestamp 1234 and a filename containing _EDIT
                // give "31_1234_gm_true_" followed by the hasThemes value.
                String maker = "" + stats.likes + stats.state;
                String pictureTime = "_" + stats.timestamp;
                String channelName = "gm";
                String picEdited = "_" + edited;
                String theme = "_" + PreferenceHelper.hasThemes(activity);
                StringBuilder buf = new StringBuilder();
                String str = buf.append(maker).append(pictureTime).append("_").append(channelName).append(picEdited).append(theme).toString();
                exif.setAttribute(ExifInterface.TAG_MAKER_NOTE, str);
                exif.saveAttributes();
            } catch (IOException ex) {
                // An EXIF failure is only printed, and the upload still goes ahead.
                ex.printStackTrace();
            }
        }
        statsDb.close();


        String pictureId = fragment.pictureId;
        String description = desc.getText().toString().trim();
        String token = ReportService.getClientToken(activity);


        // Without a client token nothing is sent and progressHolder is not called.
        if (token != null) {
            String filename = file.getName();

            // The token and the file name form part of the URL path. noCache makes Ion bypass its
            // cache, and the String reply goes to progressHolder.
            String url = ImageCache.baseUrl + "/colouring/api/2.0/" + "post2/" + token + "/" + filename;
            Ion.with(activity).load(url).noCache()
                    .setMultipartParameter("pictureAppId", pictureId)
                    .setMultipartParameter("description", description)
                    .setMultipartParameter("channel", "gm").setMultipartFile("file", file).as(String.class).setCallback(progressHolder);
        }

    }

}
