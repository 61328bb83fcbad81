/*
 * Backs a grid of one gallery's posts. Each cell is an ImageView whose thumbnail Ion loads from a
 * URL made of the gallery base URL plus the post's token, path and name. A placeholder shows until
 * the thumbnail arrives, and ThumbnailLoadCallback is told when the load ends. Positions map to
 * posts through gallery.getPostForPosition, and the count is the size of gallery.po. A separate
 * dialog helper offers the sign-in screen.
 */
package com.fenvidex.colouring.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Gallery;
import com.fenvidex.colouring.data.Post;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import app.gallery.ImageCache;
import app.ui.ConfirmDialog;

/**
 * Grid of one gallery: a thumbnail per post id in gallery.po, the post looked up in GalleryStore.
 * ImageHelper extends it for the detail rows.
 */
public class GalleryAdapter extends BaseAdapter {

    public final Context context;
    public final Gallery gallery;

    public GalleryAdapter(Context context, Gallery gallery) {
        this.context = context;
        this.gallery = gallery;
    }

    @Override
    public int getCount() {
        return gallery.po.size();
    }

    @Override
    public Object getItem(int position) {
        return gallery.getPostForPosition(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an id follows the position, not the post, when
        // the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is cast straight to ImageView; this adapter only ever creates ImageViews.
        ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Post post = gallery.getPostForPosition(position);
        Builders.IV.F<?> builder = Ion.with(imageView);
        builder.placeholder(R.drawable.thumb_placeholder);
        // The parts are joined with no separators added. Example: token "abc", path "/p/" and name
        // "x" append "abc/p/x.jpg" to the gallery URL.
        builder.load(ImageCache.getGalleryUrl(context) + post.customerToken + post.filepath + post.filename + ".jpg")
                .setCallback(new ThumbnailLoadCallback(this));
        return imageView;
    }

    /** Puts a loaded thumbnail behind the cell; ImageHelper puts it on the row's picture. */
    public void applyBackground(Drawable drawable, View view) {
        view.setBackground(drawable);
    }

    /** Signed in without a gallery token: offers the sign-in screen (29). */
    public void showLoginRequiredDialog(Context context) {
        // The context must be a PackActivity, or the cast throws.
        final PackActivity activity = (PackActivity) context;
        final ConfirmDialog dialog = ConfirmDialog.newInstance(activity.getString(R.string.must_login_desc),
                activity.getString(R.string.ok), activity.getString(R.string.cancel), null, null);
        dialog.posListen = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.navigateTo(29, true);
            }
        };
        dialog.show(activity.getFragmentManager(), "login");
    }
}
