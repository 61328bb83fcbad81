/*
 * Holds one gallery: its id, colour, names keyed by locale tag and the ordered list of post ids it
 * shows. A position is turned into a post id through po, and that id is used to fetch the Post
 * from GalleryStore.
 */
package com.fenvidex.colouring.data;

import com.fenvidex.colouring.Colouring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.gallery.GalleryStore;

public class Gallery {

    private static final String LOG_TAG = Gallery.class.getName();

    public int id;
    public String col;
    public String pictureId;
    private final Map<String, String> name = new HashMap<>();
    public boolean dynamic;

    public final List<String> po = new ArrayList<>();

    public String getName() {
        String localName = name.get(Colouring.getLocaleTag());
        if (localName == null) {
            localName = name.get("en");
        }
        return localName;
    }

    /**
     * The position goes through po first, so a position out of range fails in List.get before
     * GalleryStore is ever asked.
     */
    public Post getPostForPosition(int position) {
        return GalleryStore.getPost(getPostId(position));
    }

    public String getPostId (int position) {
        return po.get(position);
    }

}
