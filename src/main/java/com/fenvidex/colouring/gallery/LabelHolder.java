package com.fenvidex.colouring.gallery;

/**
 * Holds only the featured label.
 */
public class LabelHolder {
    public String featured;


    /**
     * aNewest and aCustom are accepted but not stored.
     */
    public LabelHolder(String aFeatured, String aNewest, String aCustom) {
        this.featured = aFeatured;
    }
}
