package com.fenvidex.colouring.server.rest.data;

import com.fenvidex.colouring.data.Post;
import com.fenvidex.colouring.gallery.StringTriple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * POJO - corresponding to the results from the comments service.
 *
 */
public class Comments {

    private long generated;
    private Post post;
    /**
     * Starts empty, so removedBlockedUserComments works on a fresh instance.
     */
    private List<Comment> comments = new ArrayList<Comment>();

    /**
     * @return a List of Comment objects
     */
    public List<Comment> getComments() {
        return comments;
    }

    /**
     * @return a timestamp when the comments were generated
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

    /**
     * Remove any blocked users from the comments
     * @param blockedUsers
     */
    public void removedBlockedUserComments(List<StringTriple> blockedUsers) {
        // Matches on each triple's second string against Comment.getCustomerId. An empty blocked
        // list removes nothing; a null list throws.
        List<String> blockedUserIds = new ArrayList<String>();
        Iterator<StringTriple> it = blockedUsers.iterator();
        while (it.hasNext()) {
            StringTriple ut = it.next();
            blockedUserIds.add(ut.second);
        }
        // Rejects are gathered first and removed afterwards, so the list is not changed while it
        // is being iterated.
        List<Comment> rejectList = new ArrayList<Comment>();
        Iterator<Comment> cit = comments.iterator();
        while(cit.hasNext()) {
            Comment comment = cit.next();
            if (blockedUserIds.contains(comment.getCustomerId())) {
                rejectList.add(comment);
            }
        }
        // removeAll drops every comment equal to a rejected one, duplicates included.
        comments.removeAll(rejectList);
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setGenerated(long generated) {
        this.generated = generated;
    }

    public void setPost(Post post) {
        this.post = post;
    }

}
