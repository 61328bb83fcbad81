/*
 * Shows a loaded bitmap in one ImageView. File and progress events are ignored, and the fragment
 * passed to the constructor is not kept.
 */
package com.fenvidex.colouring.gallery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fenvidex.colouring.BitmapLoadTask;

import java.io.File;

public class ImageCallback implements BitmapLoadTask.BitmapLoadListener {
    public final ImageView imageView;
    public final Resources resources;

    public ImageCallback(GalleryScreen fragment, ImageView image, Resources resources){
        this.imageView = image;
        this.resources = resources;
    }

    @Override
    public void onFileLoaded(File file) {
    }

    @Override
    public void onBitmapLoaded(Bitmap b) {

        // Wrapping the bitmap with the given resources lets the BitmapDrawable take its target
        // density from them.
        imageView.setImageDrawable(new BitmapDrawable(
                resources,
                b));
    }

    @Override
    public void setProgressValue(int progressValue) {

    }
}
