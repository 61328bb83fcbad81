/*
 * Shows and edits the comments of one gallery post. onCreate reads the post id from the arguments
 * and opens the database helper. onCreateView then reads the blocked users from that database,
 * starts an asynchronous fetch of the post's comments and binds the adapter to the list. The
 * floating button opens a dialog that adds or rewrites a comment in the adapter's list in place,
 * posts it through ReportService and refreshes the adapter. The database helper is closed both on
 * up navigation and in onDestroyView, and onCreate must run before onCreateView because the view
 * code uses postId and databaseHelper.
 */
package com.fenvidex.colouring.gallery;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import app.gallery.ImageCache;
import app.ui.BaseFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.server.rest.data.Comment;
import com.fenvidex.colouring.server.rest.data.Comments;
import com.fenvidex.colouring.server.rest.data.Customer;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.List;

/**
 * Serves as the toolbar navigation listener (registered in onResume) and as a ReportService
 * callback whose result is ignored.
 */
public class CommentsFragment extends BaseFragment implements View.OnClickListener, ReportService.ReportCallback {

    /**
     * Passed when the floating button opens the dialog for a new comment; with a null edit text
     * the position is never read.
     */
    public static final int DEFAULT_POSITION = 0;

    /**
     * Rebound on each showCommentDialog call, so the button listeners read the field of the dialog
     * shown last.
     */
    public EditText commentEditText;

    public Context context;
    public ListView commentsListView;
    public CommentReportHelper databaseHelper = null;
    public CommentAdapter commentsAdapter;

    /**
     * Set from ARG_POST_ID in onCreate and used in the action bar title, the request URL and every
     * postComment call.
     */
    public String postId;

    @Override
    public void onResult(boolean ok) {

    }

    /**
     * A null editCommentText means a new comment is added; otherwise the comment at position in
     * the adapter's list is rewritten. The dialog cannot be dismissed by tapping outside it.
     */
    public void showCommentDialog(final int position, final String editCommentText) {
        final PackActivity activity = (PackActivity) getActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.edit_alert, null);
        dialogBuilder.setView(dialogView);

        commentEditText = dialogView.findViewById(R.id.commentEditText);
        if (editCommentText != null) {
            // A trailing space is appended and the cursor placed at the end: for example, "Nice"
            // becomes "Nice " with the selection at 5.
            commentEditText.setText(editCommentText + " ");
            commentEditText.setSelection(commentEditText.getText().length());
        }

        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Trimmed, so input made only of spaces counts as empty.
                String userText = commentEditText.getText().toString().trim();

                Customer customer = ProfileFragment.loadCustomer(activity);
                if (editCommentText == null) {
                    // For a new comment, empty text does nothing.
                    if (userText.length() > 0) {
                        Comment comment = new Comment();
                        comment.setText(userText);

                        comment.setCustomerId(customer.getCustomerMd5());
                        comment.setAvatar(customer.getAvatarAlias());
                        comment.setDate(System.currentTimeMillis());
                        // The avatar alias is preferred and the avatar URI is the fallback; the
                        // name below follows the same pattern, with the alias first and the plain
                        // name as the fallback.
                        if (comment.getAvatar() == null) {
                            comment.setAvatar(customer.getAvatarUri());
                        }
                        comment.setName(customer.getAlias());
                        if (comment.getName() == null) {
                            comment.setName(customer.getName());
                        }

                        // The comment is added to the local list only once comments have loaded,
                        // but it is posted to the server either way.
                        if (commentsAdapter.comments != null) {
                            commentsAdapter.comments.getComments().add(comment);
                        }
                        ReportService.postComment(activity, postId, customer.getCustomerToken(), comment);

                        // Pins the list to the bottom so the newly appended comment is visible.
                        commentsListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        commentsListView.setStackFromBottom(true);
                    }
                } else {
                    // An emptied edit of the first comment becomes a single space, so it is posted
                    // and kept rather than removed below.
                    if (position == 0 && userText.length() == 0) {
                        userText = " ";
                    }
                    if (commentsAdapter.comments != null) {
                        List<Comment> comments = commentsAdapter.comments.getComments();
                        Comment comment = comments.get(position);
                        comment.setText(userText);

                        ReportService.postComment(activity, postId, customer.getCustomerToken(), comment);

                        // An emptied comment is still posted with empty text and then dropped from
                        // the local list; CommentDeleteListener uses the same empty-text post.
                        if (userText.length() == 0) {
                            commentsAdapter.comments.getComments().remove(comment);
                        }
                    }
                }
                // Runs after either branch, even when nothing changed.
                commentsAdapter.notifyDataSetChanged();
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel_button_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Hides the keyboard before cancelling, because the dialog forces it visible when
                // shown.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                }
                dialog.cancel();
            }
        });
        Dialog dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Restores the bottom toolbar when not in portrait, goes back, and closes the database helper.
     */
    @Override
    public void onClick(View v) {
        PackActivity activity = (PackActivity) getActivity();
        if (!Colouring.isPortrait(activity.getApplicationContext())) {
            activity.showBottomToolbar();
        }
        activity.onBackPressed();
        if (databaseHelper != null) {
            databaseHelper.close();
        }
    }

    /**
     * Create the comments fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read the fragment arguments
        Bundle args = getArguments();
        int parentId = args.getInt("PARENT_ID");
        labels = args.getStringArray("ARGS_ID");
        String userId = args.getString("ARG_USER_ID");
        this.postId = args.getString("ARG_POST_ID");
        String galleryId = args.getString("ARG_GALLERY_ID");
        String serverUrl = args.getString("ARG_SERVER_URL");

        // This helper is closed in onClick when the user navigates up, and when the view goes.
        databaseHelper = new CommentReportHelper(getActivity());

        // Required for onPrepareOptionsMenu below to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides five activity menu items while comments are shown; each lookup is null-checked in
        // case the menu lacks that item.
        MenuItem actionItem = menu.findItem(R.id.action_my_artwork);
        if (actionItem != null) {
            actionItem.setVisible(false);
        }
        actionItem = menu.findItem(R.id.action_gallery);
        if (actionItem != null) {
            actionItem.setVisible(false);
        }
        actionItem = menu.findItem(R.id.action_home);
        if (actionItem != null) {
            actionItem.setVisible(false);
        }
        actionItem = menu.findItem(R.id.action_piggybank);
        if (actionItem != null) {
            actionItem.setVisible(false);
        }
        actionItem = menu.findItem(R.id.action_wallet);
        if (actionItem != null) {
            actionItem.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final PackActivity activity = (PackActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        // For example, post id 42 gives the page label followed by ": P42".
        String title = getString(R.string.gallery_comment_page) + ": P" + postId;
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        // create the primary view and bind controls
        final View resultView = inflater.inflate(R.layout.gallery_comments_fragment_page, container, false);
        resultView.setBackgroundColor(activity.themeColor);

        commentsAdapter = new CommentAdapter(getActivity(), this);
        // Relies on the helper created in onCreate; this database supplies the blocked-user list
        // read next.
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        List<StringTriple> blockedUsers = databaseHelper.getBlocks(database);
        // For example, for postId 42 the request goes to ImageCache.baseUrl followed by
        // /colouring/api/2.0/comments/42.
        String url = ImageCache.baseUrl + "/colouring/api/2.0/" + "comments/" + postId;

        Ion imageLoader = Ion.getDefault(activity);

        Builders.Any.B requestBuilder = imageLoader.build(activity).load("GET", url);

        // Ion runs the GET asynchronously and parses the body as Comments via CommentsTypeToken.
        // The result goes to CommentsCallback together with the blocked users and the adapter, so
        // the list can be empty when first shown.
        Future<Comments> requestHandle = requestBuilder.as(new CommentsTypeToken());
        CommentsCallback commentsCallback = new CommentsCallback(blockedUsers, commentsAdapter);
        requestHandle.setCallback(commentsCallback);

        commentsListView = resultView.findViewById(R.id.comments_listview);
        commentsListView.setAdapter(commentsAdapter);

        FloatingActionButton fab = resultView.findViewById(R.id.fab);
        // Without a client id, the button only shows a snackbar. With one, the token is checked at
        // each click, so a login made after the view was created is picked up.
        String galleryUserToken = ReportService.getClientId(activity);
        if (galleryUserToken != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String token = ReportService.getClientToken(activity);
                    if (token == null) {
                        showLoginRequiredDialog(activity, R.string.must_login_desc);
                    } else {
                        showCommentDialog(DEFAULT_POSITION, null);
                    }
                }
            });
        } else {
            fab.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View view) {
                                   activity.showSnackbar(R.string.login_comment_desc, -1, R.color.beanred);
                               }
                           }
            );
        }

        return resultView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed here as well as in onClick, so the helper may already be closed by the time this
        // runs.
        if (databaseHelper != null) {
            databaseHelper.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final PackActivity activity = (PackActivity) getActivity();
        // Switching the up arrow off and then on leaves it shown, and its clicks are routed to
        // onClick above.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.topToolbar.setNavigationOnClickListener(this);
    }
}
