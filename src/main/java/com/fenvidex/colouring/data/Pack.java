/*
 * Holds one pack of pictures. Each picture is kept both in a map by id and in a list in insertion
 * order. The pack's free picture count comes from a static table keyed by pack id, and packs sort
 * by their order value. The two refresh methods ask h_2.g for files for a picture and store them
 * on that picture only when the result is not null, so a null result keeps the files it had.
 */
package com.fenvidex.colouring.data;

import android.content.Context;

import com.fenvidex.colouring.h_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Pack implements Comparable {
    /**
     * Pack ids p0 to p20 each get three free pictures, except p8, which gets four. getFreePictures
     * unboxes the lookup, so an id outside these keys ends in a NullPointerException.
     */
    private static final Map<String, Integer> freeCount; //xx this must include all pack names/ids!
    private static final String LOG_TAG = Pack.class.getName();
    public static final String coloring_packs_1 = "coloring_packs_1";

    static {
        freeCount = new HashMap<String, Integer>();
        freeCount.put("p0", 3);
        freeCount.put("p1", 3);
        freeCount.put("p2", 3);
        freeCount.put("p3", 3);
        freeCount.put("p4", 3);
        freeCount.put("p5", 3);
        freeCount.put("p6", 3);
        freeCount.put("p7", 3);
        freeCount.put("p8", 4);
        freeCount.put("p9", 3);
        freeCount.put("p10", 3);
        freeCount.put("p11", 3);
        freeCount.put("p12", 3);
        freeCount.put("p13", 3);
        freeCount.put("p14", 3);
        freeCount.put("p15", 3);
        freeCount.put("p16", 3);
        freeCount.put("p17", 3);
        freeCount.put("p18", 3);
        freeCount.put("p19", 3);
        freeCount.put("p20", 3);
    }

    private String colour;
    private String filename;
    private String group;
    private String id;
    private String name;
    private boolean newFlag;
    private int order;
    /**
     * Kept in step with picturesList by addPicture. Adding a second picture with an id already
     * present replaces the map entry but appends to the list, so the two can differ in size.
     */
    private final Map<String, Picture> pictures = new HashMap<String, Picture>();
    private final List<Picture> picturesList = new ArrayList<Picture>();//keeps insertion order
    private String sku;

    private Pack(String id, String name, String group, String filename, String sku, int order) {
        this.id = id;
        this.name = name;
        this.group = group;
        this.filename = filename;
        this.sku = sku;
        this.order = order;
    }

    public void addPicture(Picture picture) {
        pictures.put(picture.getId(), picture);
        picturesList.add(picture);
    }

    @Override
    public int compareTo(Object o) {
        Pack that = (Pack) o;
        // Sorts ascending by order: a pack with order 2 against one with order 5 gives -3, so it
        // sorts first. A non-Pack argument fails the cast with ClassCastException.
        return this.order - that.order;
    }

    public String getColour() {
        return colour;
    }

    public String getFilename() {
        return filename;
    }

    public int getFreePictures() {
        return freeCount.get(id);
    }

    public String getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getNewFlag() {
        return newFlag;
    }

    public int getOrder() {
        return order;
    }

    public Map<String, Picture> getPictures() {
        return pictures;
    }

    public Picture getPicturesBaseOnCount(int position) {
        // Position counts in insertion order, and a position outside 0 to size minus one throws
        // IndexOutOfBoundsException.
        Picture p = picturesList.get(position);
        return p;
    }

    public List<Picture> getPicturesList() {
        return picturesList;
    }

    public String getSku() {
        return sku;
    }

    public void refreshFirstPackPicture(Context context) throws h_2.g_2, h_2.h_3 {
        // On an empty list get(0) throws IndexOutOfBoundsException, so the null check below only
        // guards a null element added to the list.
        Picture p = picturesList.get(0);
        if (p != null) {
            File[] fName = h_2.g(context, this, p);
            if (fName != null) {
                p.setUserFilename(fName);
            }
        }
    }

    public void refreshPictures(Context context, Picture p) throws h_2.g_2, h_2.h_3 {
        File[] fName = h_2.g(context, this, p);
        if (fName != null) {
            p.setUserFilename(fName);
        }
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }

}
