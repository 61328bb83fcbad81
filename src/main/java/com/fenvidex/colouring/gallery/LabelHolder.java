package com.fenvidex.colouring.gallery;

/**
 * Holds only the author's name.
 */
public class LabelHolder {
    public String text;


    /**
     * aNewest and aCustom are accepted but not stored.
     */
    public LabelHolder(String aFeatured, String aNewest, String aCustom) {
        this.text = aFeatured;
    }
}
