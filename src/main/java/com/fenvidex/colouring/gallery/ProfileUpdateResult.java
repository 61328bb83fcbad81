/*
 * Carries one string field, read through getName, with no setter or constructor in this class to
 * fill it.
 */
package com.fenvidex.colouring.gallery;

/**
 * Answer of the avatar2 and alias2 requests: the stored avatar path or the stored name.
 */
public class ProfileUpdateResult {

    private String name;

    public String getName() {
        return name;
    }
}
