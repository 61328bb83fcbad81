/*
 * Backs a list of blocked users in which each row shows an avatar fetched by Ion, the user's name,
 * and a checkbox whose state mirrors the local block table kept by CommentReportHelper. Each
 * StringTriple supplies the display name in first, the user key in second and the avatar URL in
 * third. Ticking a box inserts a block row locally. Unticking deletes that row in a transaction
 * and, when the client has a token and a network connection, also asks ReportService to unblock
 * the user on the server.
 */
package com.fenvidex.colouring.gallery;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;

import java.util.List;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

public class BlockedUserAdapter extends BaseAdapter {

    public Context context;
    public List<StringTriple> users;
    public static final String TAG = BlockedUserAdapter.class.getSimpleName();
    /**
     * Created once in the constructor and then used by every getView call and every checkbox
     * click.
     */
    public CommentReportHelper database = null;

    /**
     * The context must be a PackActivity because getView casts it. The adapter opens its own
     * CommentReportHelper on that context.
     */
    public BlockedUserAdapter(Context context, List<StringTriple> users, BlockedUsersDialog fragment) {
        this.context = context;
        this.users = users;
        database = new CommentReportHelper(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        if (users != null) return users.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position, not the user, so they change whenever the list's order
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The activity is needed only on the unblock path, for the token and network checks.
        final PackActivity activity = (PackActivity) context;
        final StringTriple user = users.get(position);

        // Recycled rows keep their inflated layout. Every view below is rebound on each call, so a
        // reused row never keeps the previous user's avatar, name or checkbox state.
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.blocked_user_item, parent, false);
        }

        ImageView avatar = (ImageView) convertView.findViewById(R.id.blocked_user_avatar);
        String imageUrl = user.third;

        Builders.IV.F<?> builder = Ion.with(avatar);
        // The default avatar shows until the download finishes, and it stays if the download
        // fails.
        builder.placeholder(R.drawable.default_avatar);
        AvatarLoadCallback avatarLoadCallback = new AvatarLoadCallback(this);

        builder.load(imageUrl).setCallback(avatarLoadCallback);

        TextView name = (TextView) convertView.findViewById(R.id.blocked_user_name);
        name.setText(user.first);

        CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.blocked_user_checkbox);
        // The checked state is read from the database on every bind instead of being held in the
        // adapter, so it always reflects the inserts and deletes made by the click listener.
        checkbox.setChecked(database.isBlocked(database.getWritableDatabase(), user.second));
        // A new listener is set on each bind and replaces the one for the row's previous user,
        // since a view keeps only one click listener.
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox)v;
                // The click has already toggled the box, so isChecked gives the new state: checked
                // means block, and unchecked means unblock.
                if(cb.isChecked()) {
                    database.insertBlock(database.getWritableDatabase(), user.second, user.first, user.third);
                } else {
                    // unblock the user locally
                    SQLiteDatabase db = database.getWritableDatabase();
                    // If delete throws, setTransactionSuccessful is skipped and endTransaction
                    // rolls back, so the row stays in place and the exception is not rethrown.
                    db.beginTransaction();
                    try {
                        // Removes every row in table 3 whose WHO column equals the user key.
                        db.delete(database.getTableName(3), "WHO=?", new String[]{user.second});
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                    } finally {
                        db.endTransaction();
                    }
                    // The server is told only when both a client token and a connection exist.
                    // Otherwise the unblock stays local.
                    if(ReportService.getClientToken(activity) != null) {
                        if(Colouring.isNetworkConnected(activity)) {
                            // false asks ReportService to clear the block. The callback ignores
                            // both the result and any error.
                            ReportService.setBlockedUser(activity, user.second, false, new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String result) {
                                }
                            });
                        }
                    }
                }
            }
        });

        return convertView;
    }
}
