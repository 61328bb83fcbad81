package com.fenvidex.colouring.server.rest.data;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * POJO for the weightings of the recommended items.
 *
 */
public class Weightings {

    /**
     * Maps a picture string to its weight. get returns null for a picture that has no entry.
     */
    private Map<String, Integer> picWeights = new HashMap<String, Integer>();

    /**
     * @return the picWeights
     */
    public Map<String, Integer> getPicWeights() {
        return picWeights;
    }

    /**
     * Replaces the map reference without copying it.
     */
    public void setPicWeights(final Map<String, Integer> picWeights) {
        this.picWeights = picWeights;
    }

}
