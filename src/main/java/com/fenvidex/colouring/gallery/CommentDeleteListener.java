/*
 * Handles the confirm button of a delete dialog for one comment. It dismisses the dialog, blanks
 * the comment's text, and sends the comment through ReportService.postComment with the saved
 * customer's token. It then removes the comment from the adapter's list and refreshes the view.
 */
package com.fenvidex.colouring.gallery;

import android.view.View;

import app.ui.ConfirmDialog;

import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.server.rest.data.Comment;
import com.fenvidex.colouring.server.rest.data.Customer;

import java.util.List;

public class CommentDeleteListener implements View.OnClickListener {

    public final CommentsFragment fragment;
    public final ConfirmDialog dialog;
    public final int commentIndex;
    public final PackActivity activity;

    public CommentDeleteListener(CommentsFragment fragment, ConfirmDialog dialog, int commentIndex, PackActivity activity) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.commentIndex = commentIndex;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (fragment.commentsAdapter.comments != null) {
            List<Comment> comments = fragment.commentsAdapter.comments.getComments();
            // commentIndex is fixed when the listener is built, so it must still point at the same
            // comment when the button is clicked; an index past the end of the list throws.
            Comment comment = comments.get(commentIndex);
            comment.setText("");
            Customer customer = ProfileFragment.loadCustomer(activity);
            ReportService.postComment(activity, fragment.postId, customer.getCustomerToken(), comment);
            fragment.commentsAdapter.comments.getComments().remove(comment);
            fragment.commentsAdapter.notifyDataSetChanged();
        }

    }
}
