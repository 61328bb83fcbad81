/*
 * List adapter for a post's comment thread, where position 0 may be the post itself. On every
 * getView call it reloads the signed-in customer to decide whether the row is the viewer's own. It
 * then binds the picture, avatar, relative time, text and buttons: own rows get edit or delete,
 * and other rows get report. Edit, login prompts and delete go back to CommentsFragment, while
 * reports open ReportDialog and taps go through PackActivity.navigateTo. The adapter only reads
 * comments and never changes it.
 */
package com.fenvidex.colouring.gallery;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.gallery.ImageCache;
import app.ui.ConfirmDialog;
import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Post;
import com.fenvidex.colouring.server.rest.data.Comment;
import com.fenvidex.colouring.server.rest.data.Comments;
import com.fenvidex.colouring.server.rest.data.Customer;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.future.ImageViewFuture;

public class CommentAdapter extends BaseAdapter {
    public Context context;
    public CommentsFragment listener;
    /**
     * getCount returns 0 when this field or its list is null.
     */
    public Comments comments;

    public CommentAdapter(Context context, CommentsFragment listener) {
        this.context = context;
        this.listener = listener;
        comments = new Comments();

        new CommentReportHelper(context);
    }

    @Override
    public int getCount() {
        return comments != null && comments.getComments() != null ? comments.getComments().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this assumes the list is present and the position is in range.
        return comments.getComments().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they don't stay with a comment across reloads.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The context must be a PackActivity, or this cast fails.
        final PackActivity activity = (PackActivity)context;
        Customer customer = ProfileFragment.loadCustomer(activity); // my profile
        final String customerMd5 = customer.getCustomerMd5();
        String customerToken = customer.getCustomerToken();

        final Comment comment = comments.getComments().get(position); // select one comment by position
        // A comment is own when its customer id matches this customer's md5 or token, skipping
        // whichever is null.
        boolean own = ((customerMd5 != null && comment.getCustomerId().equals(customerMd5))
                || (customerToken != null && comment.getCustomerId().equals(customerToken)));

        // Recycled rows keep earlier state, so every view that varies by row is set or reset below
        // on each call.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);

        ImageView commentImage = (ImageView)convertView.findViewById(R.id.comment_image);

        // For the first entry (the post itself), show its picture
        if (comments.getPost() != null && position == 0) {
            Post post = comments.getPost();
            // The picture URL is the gallery base, then the owner's token, the file path and the
            // file name, with .jpg appended.
            String url = ImageCache.getGalleryUrl(context)+post.customerToken+post.filepath + post.filename + ".jpg";
            ImageHelper.loadImage(url, commentImage);
            commentImage.setVisibility(View.VISIBLE);
            // Both the picture and the whole row open the same target, with the URL and the post
            // id as string parameters.
            final String[] params=new String[]{url,""+comments.getPost().id};

            commentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                  activity.navigateTo(30,false,params);
                }
            });

            LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.comment_item_root1);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.navigateTo(30, false, params);
                }
            });
        }
        else {
            commentImage.setVisibility(View.GONE);
            // A row that showed the post is reused for a comment: the comment opens nothing.
            convertView.findViewById(R.id.comment_item_root1).setOnClickListener(null);
        }

        ImageView avatarImage = (ImageView)convertView.findViewById(R.id.comment_avatar);
        String avatarUrl = comment.getAvatar();
        // Absolute http or https URLs are used as given; a null avatar stays null.
        if (avatarUrl != null && !avatarUrl.startsWith("http")) // relative path
            avatarUrl = ImageCache.getGalleryUrl(context) + comment.getAvatar();
        PackActivity packActivity = (PackActivity)context;
        Builders.IV.F<?> builder = Ion.with(avatarImage);
        // The default avatar shows while Ion loads the image.
        builder.placeholder(R.drawable.default_avatar);
        // The request is bound to avatarImage, and its completion goes to CommentAvatarCallback.
        ImageViewFuture request = builder.load(avatarUrl);
        request.setCallback(new CommentAvatarCallback(this));

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.navigateTo(27,false,new String[]{comment.getCustomerId()});
            }
        });

        long currentDate = System.currentTimeMillis();
        // The age in milliseconds picks the largest whole unit. For example, 5,400,000 ms is under
        // a day but at least an hour, so floor(5400000 / 3600000) shows 1 hour. Years count as 365
        // days.
        long diff = currentDate - comment.getDate();
        TextView nameStamp = (TextView)convertView.findViewById(R.id.comment_name);
        nameStamp.setText(comment.getName() + " " + (diff >= AlarmManager.INTERVAL_DAY * 365 ? // years
                String.format(context.getResources().getText(R.string.years_ago).toString(), (int)Math.floor(diff / (AlarmManager.INTERVAL_DAY * 365)))
                : diff >= AlarmManager.INTERVAL_DAY ? // days
                String.format(context.getResources().getText(R.string.days_ago).toString(), (int)Math.floor(diff / AlarmManager.INTERVAL_DAY))
                : diff >= AlarmManager.INTERVAL_HOUR ? // hours
                String.format(context.getResources().getText(R.string.hours_ago).toString(), (int)Math.floor(diff / AlarmManager.INTERVAL_HOUR))
                : diff >= 60000L ? // minutes
                String.format(context.getResources().getText(R.string.minutes_ago).toString(), (int)Math.floor(diff / 60000L))
                : String.format(context.getResources().getText(R.string.seconds_ago).toString(), (int)Math.floor(diff / 1000L)) //seconds
        ));

        final TextView text = (TextView)convertView.findViewById(R.id.comment_text);
        text.setText(comment.getText());

        final ImageButton commentButton = (ImageButton)convertView.findViewById(R.id.comment_edit_button);
        if (own) {
            commentButton.setVisibility(View.VISIBLE);

            long diffMillis = System.currentTimeMillis() - comment.getDate();
            // The post at position 0 can always be edited, but a comment only within 600000 ms (10
            // minutes) of its date. A comment 11 minutes old gets the delete button instead.
            if (position == 0 || diffMillis <= 600000) // less than 10 mins
            {
                commentButton.setImageResource(R.drawable.edit);
                commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Editing needs a client token; without one the fragment shows the login
                        // prompt instead of the edit dialog.
                        if (ReportService.getClientToken(activity) == null) { // not logged in
                            listener.showLoginRequiredDialog(context, R.string.must_login_desc);
                        } else {
                            listener.showCommentDialog(position, comment.getText());
                        }
                    }
                });
            } else {
                commentButton.setImageResource(R.drawable.delete);
                commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentsFragment fragment = listener;
                        PackActivity fragmentActivity = (PackActivity) fragment.getActivity();
                        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(fragment.getResources().getString(R.string.confirm_delete_comment),
                                fragment.getResources().getString(R.string.ok), fragment.getResources().getString(R.string.cancel),
                                null, null);
                        // Delete goes through a confirm dialog, and CommentDeleteListener gets
                        // this row's position.
                        confirmDialog.posListen = new CommentDeleteListener(fragment, confirmDialog, position, fragmentActivity);
                        confirmDialog.show(fragment.getFragmentManager(), "Confirm Delete");
                    }
                });
            }
        } else {
            commentButton.setVisibility(View.GONE);
        }

        final ImageButton reportButton = (ImageButton)convertView.findViewById(R.id.comment_flag);
        if (position == 0 || own) {  // top level + don't report on your own comments
            reportButton.setVisibility(View.GONE);
        }
        else {
            reportButton.setVisibility(View.VISIBLE);
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A comment with id -1 gets no report action; its button shows but does
                    // nothing.
                    if (comment.getId() != -1) {
                        Integer commentId = comment.getId();
                        String customerMd5 = comment.getCustomerId();
                        String customerName = comment.getName();
                        String customerAvatarUrl = comment.getAvatar();
                        DialogFragment dialog = new ReportDialog();
                        Bundle bundle = new Bundle();
                        // The dialog gets -1 under id and the comment's id under COMMENT_ID,
                        // together with the commenter's md5, name and avatar.
                        bundle.putInt("id", -1);
                        bundle.putInt("COMMENT_ID",commentId);
                        bundle.putString("POST_CUSTOMER_MD5",customerMd5);
                        bundle.putString("CUSTOMER_NAME",customerName);
                        bundle.putString("CUSTOMER_AVATAR_URL",customerAvatarUrl);
                        dialog.setArguments(bundle);
                        dialog.show(((PackActivity)context).getFragmentManager(),"d");
                    }
                }
            });
        }

        // take account of banned comments or users
        if (comment.isBanned() && !own) {
           // INVISIBLE, not GONE, keeps the row's layout size while hiding the banned content. The
           // viewer's own comments are never hidden.
           nameStamp.setVisibility(View.INVISIBLE);
           avatarImage.setVisibility(View.INVISIBLE);
           commentButton.setVisibility(View.INVISIBLE);
           reportButton.setVisibility(View.INVISIBLE);
           text.setText(((PackActivity)context).getResources().getString(R.string.comment_removed));
        } else {
           // A row that showed a banned comment is reused: the name and avatar show again.
           nameStamp.setVisibility(View.VISIBLE);
           // The buttons need no reset here, because their visibility is set above on every call.
           avatarImage.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}
