/*
 * Holds picture strings and keywords in two lists.
 */
package com.fenvidex.colouring.server.rest.data;

import java.util.ArrayList;
import java.util.List;

public class Search {

    /**
     * Final with no setters: each getter always returns the same list, which callers fill or read
     * directly.
     */
    private final List<String> pictures = new ArrayList<String>();
    private final List<String> uniqueKeywords = new ArrayList<String>();

    /**
     * @return the uniqueKeywords
     */
    public List<String> getKeywords() {
        return uniqueKeywords;
    }

    public List<String> getPictures() {
        return pictures;
    }

}
