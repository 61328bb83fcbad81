/*
 * Holds a list of picture strings and a timestamp, each with a getter and setter.
 */
package com.fenvidex.colouring.server.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO for the recommended items.
 *
 */
public class Recommendations {

	/**
	 * Defaults to the wall-clock milliseconds at construction until setTimeMillis replaces it.
	 */
	private long timeMillis = System.currentTimeMillis();

    private List<String> pictures = new ArrayList<String>();

    /**
     * @return pictures
     */
    public List<String> getPictures() {
        return pictures;
    }

    public long getTimeMillis() {
		return timeMillis;
	}

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

}
