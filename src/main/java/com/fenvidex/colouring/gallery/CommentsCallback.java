/*
 * Fills a CommentAdapter from a comments request: a failed or empty response is replaced by a
 * one-entry list holding a notice comment, and a good one first loses the comments of blocked
 * users. Both paths replace the adapter's list and tell it the data changed.
 */
package com.fenvidex.colouring.gallery;

import com.fenvidex.colouring.server.rest.data.Comment;
import com.fenvidex.colouring.server.rest.data.Comments;
import com.koushikdutta.async.future.FutureCallback;

import java.util.List;

public class CommentsCallback implements FutureCallback<Comments> {

    public final List blockedUsers;
    public final CommentAdapter adapter;

    public CommentsCallback(List<StringTriple> blockedUsers, CommentAdapter adapter) {
        this.blockedUsers = blockedUsers;
        this.adapter = adapter;
    }

    @Override
    public void onCompleted(Exception ex, Comments comments) {
        // A null body is handled like an error, so the adapter is never handed a null list.
        if ((ex != null) || (comments == null)) {
            comments = new Comments();
            Comment comment = new Comment();
            comment.setText("Comments can't be loaded. The picture may have been deleted, or you don't have a network connection.");
            comment.setCustomerId("XXXX");
            comment.setName("Colouring Team");
            comment.setDate(System.currentTimeMillis());
            comments.getComments().add(comment);
            adapter.comments = comments;
            adapter.notifyDataSetChanged();
        } else {
            comments.removedBlockedUserComments(blockedUsers);
            adapter.comments = comments;
            adapter.notifyDataSetChanged();
        }
    }
}
