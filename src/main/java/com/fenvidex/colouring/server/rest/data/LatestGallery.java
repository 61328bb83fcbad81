package com.fenvidex.colouring.server.rest.data;

import com.fenvidex.colouring.data.Gallery;
import com.fenvidex.colouring.data.Post;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * POJO - corresponding to the results from the latest gallery service.
 *
 */
public class LatestGallery {

    /**
     * Null until setGalleryUrl is called.
     */
    private String galleryUrl = null;
    private List<Gallery> galleries = new ArrayList<Gallery>();
    /**
     * A Set, so duplicate posts collapse by Post equality, and iteration order is not the order
     * they were added.
     */
    private Set<Post> posts = new HashSet<Post>();

    /**
     * @return a List of Gallery objects
     */
    public List<Gallery> getGalleries() {
        return galleries;
    }

    /**
     * @return a String - url of the gallery
     */
    public String getGalleryUrl() {
        return galleryUrl;
    }

    /**
     * @return a Set of Post objects
     */
    public Set<Post> getPosts() {
        return posts;
    }

    public void setGalleries(List<Gallery> galleries) {
        this.galleries = galleries;
    }

    public void setGalleryUrl(String galleryUrl) {
        this.galleryUrl = galleryUrl;
    }

    public void setPosts(Set<Post> posts) {
        this.posts = posts;
    }

}
