package com.fenvidex.colouring.server.rest.data;

import com.fenvidex.colouring.data.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO - corresponding to the results from the blocked users service.
 *
 */
public class BlockedUser {

    private long generated;
    private Post post;
    /**
     * Starts as an empty list, so getComments is non-null unless setComments is given null.
     */
    private List<Comment> comments = new ArrayList<Comment>();

    /**
     * @return a List of Comment objects
     */
    public List<Comment> getComments() {
        return comments;
    }

    /**
     * @return a timestamp when the list was generated
     */
    public long getGenerated() {
        return generated;
    }

    /**
     * @return the Post
     */
    public Post getPost() {
        return post;
    }

    public void setComments(List<Comment> comments) {
        // Stores the caller's list reference; later changes to that list show here.
        this.comments = comments;
    }

    public void setGenerated(long generated) {
        this.generated = generated;
    }

    public void setPost(Post post) {
        this.post = post;
    }

}
