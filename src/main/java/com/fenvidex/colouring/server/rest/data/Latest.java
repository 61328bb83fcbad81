/*
 * Holds one response of categories, pictures, a version string, customer messages, and cache and
 * count settings. Some values are public fields read directly; others sit behind getters and
 * setters.
 */
package com.fenvidex.colouring.server.rest.data;

import com.fenvidex.colouring.data.Category;
import com.fenvidex.colouring.data.Picture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Latest {

    /**
     * Tells clients to clear their caches
     */
    public boolean clearCache;

    /**
     * Starts as an empty string rather than null, as does customerMessageKey.
     */
    public String clearCacheKey = "";

    private String version;

    /**
     * Messages to display to the user
     */
    private Map<String, String> customerMessage = new HashMap<String, String>();

    public String customerMessageKey = "";

    /**
     * ulc, ap and dc are boxed Integers with defaults of 10, 4 and 5; because they are public and
     * boxed, each can be replaced or set to null directly.
     */
    public Integer ulc = 10;

    public Integer ap = 4;
    public Integer dc = 5;

    /**
     * Both lists start empty, so their getters return an empty list rather than null unless a
     * setter passes null.
     */
    private List<Category> categories = new ArrayList<Category>();
    private List<Picture> pictures = new ArrayList<Picture>();

    /**
     * @return categories
     */
    public List<Category> getCategories() {
        return categories;
    }

    public boolean getClearCache() {
        return clearCache;
    }

    /**
     * @return customerMessage
     */
    public Map<String, String> getCustomerMessage() {
        return customerMessage;
    }

    /**
     * @return pictures
     */
    public List<Picture> getPictures() {
        return pictures;
    }

    /**
     * @return version
     */
    public String getVersion() {
        return version;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setClearCache(boolean clearCache) {
        this.clearCache = clearCache;
    }

    public void setCustomerMessage(Map<String, String> customerMessage) {
        this.customerMessage = customerMessage;
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
