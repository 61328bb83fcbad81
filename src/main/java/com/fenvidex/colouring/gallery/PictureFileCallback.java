/*
 * Load listener for an avatar picture: only file results are used, and bitmap and progress calls
 * are ignored.
 */
package com.fenvidex.colouring.gallery;

import android.app.Fragment;
import android.graphics.Bitmap;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.BitmapLoadTask;
import com.fenvidex.colouring.PackActivity;

import java.io.File;

public class PictureFileCallback implements BitmapLoadTask.BitmapLoadListener {

    public final ProfileFragment owner;
    public final PackActivity activity;

    public PictureFileCallback(ProfileFragment owner, PackActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }
    @Override
    public void onBitmapLoaded(Bitmap result) {
    }

    @Override
    public void setProgressValue(int value) {

    }

    @Override
    public void onFileLoaded(File result) {
        // The file is stored on owner. The avatar is reloaded on whatever ProfileFragment
        // currently sits in the container, and only if one does.
        owner.avatarFile = result;
        Fragment fragment = owner.getFragmentManager().findFragmentById(R.id.container);
        if (fragment != null && fragment instanceof ProfileFragment) {
            ProfileFragment.loadAvatar((ProfileFragment)fragment,activity);
        }
    }

}
