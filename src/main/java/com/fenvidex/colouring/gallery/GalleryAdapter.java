package com.fenvidex.colouring.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.data.Gallery;
import com.fenvidex.colouring.data.Post;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import app.gallery.ImageCache;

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Post post = gallery.getPostForPosition(position);
        Builders.IV.F<?> builder = Ion.with(imageView);
        builder.placeholder(R.drawable.thumb_placeholder);
        builder.load(ImageCache.getGalleryUrl(context) + post.customerToken + post.filepath + post.filename + ".jpg")
                .setCallback(new ThumbnailLoadCallback(this));
        return imageView;
    }
}
