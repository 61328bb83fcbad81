/*
 * Applies a successful follow or unfollow reply. It mirrors the change in the local follow table
 * (index 1), reloads the first dynamic gallery, shows a snackbar, flips the follow button icon and
 * asks the adapter to redraw. A failed request only shows a communications error and leaves the
 * table and the button as they were.
 */
package com.fenvidex.colouring.gallery;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageButton;

import com.fenvidex.coloring.R;

import app.gallery.GalleryStore;
import com.koushikdutta.async.future.FutureCallback;

public class FollowResultCallback implements FutureCallback {
    private final FollowClickListener clickListener;
    /**
     * Holds the follow state read at click time. True means the request sent REMOVE, so the reply
     * deletes the row; false means it sent ADD, so the reply inserts one.
     */
    private final boolean wasFollowing;

    public FollowResultCallback(FollowClickListener clickListener, boolean wasFollowing) {
        this.clickListener = clickListener;
        this.wasFollowing = wasFollowing;
    }

    @Override
    public void onCompleted(Exception error, Object result) {
        if (error == null) {
            if (wasFollowing) {
                final CommentReportHelper dbh = clickListener.imageHelper.dbHelper;
                final SQLiteDatabase db = dbh.getWritableDatabase();
                final String me = ReportService.getClientId(clickListener.activity);
                final String author = clickListener.post.customerToken;
                db.beginTransaction();
                try {
                    final String table = dbh.getTableName(1);
                    final String where = "follower=? and WHO=?";
                    // Deletes the row pairing this author (follower column) with the current
                    // client (who column). SQLite matches column names case-insensitively, so WHO
                    // and who name the same column.
                    db.delete(table, where, new String[]{author, me});
                    // If the delete throws, this line is skipped and endTransaction rolls the
                    // transaction back. The exception is swallowed and the method goes on to
                    // reload and show the snackbar.
                    db.setTransactionSuccessful();
                } catch (Exception e) {

                } finally {
                    db.endTransaction();
                }

                GalleryStore.reloadGallery(clickListener.activity,
                        GalleryStore.firstDynamicGallery);

                clickListener.activity.showSnackbar(R.string.not_following, -1, R.color.greenapple);

            } else {
                final CommentReportHelper dbh = clickListener.imageHelper.dbHelper;
                final SQLiteDatabase db = dbh.getWritableDatabase();
                final String me = ReportService.getClientId(clickListener.activity);
                final String author = clickListener.post.customerToken;
                db.beginTransaction();
                try {

                    final ContentValues values = new ContentValues();
                    values.put("date", System.currentTimeMillis());
                    values.put("follower", author);
                    values.put("who", me);
                    // Uses the same index 1 that getTableName(1) uses in the delete branch.
                    dbh.insertRow(db, values, 1);
                    db.setTransactionSuccessful();
                } catch (Exception e) {

                } finally {
                    db.endTransaction();
                }

                GalleryStore.reloadGallery(clickListener.activity,
                        GalleryStore.firstDynamicGallery);

                clickListener.activity.showSnackbar(R.string.following, -1, R.color.greenapple);

            }

            ImageButton followBtn = clickListener.followButton;
            // The new state is the opposite of the snapshot: the follow icon after a follow and
            // the unfollow icon after an unfollow. This matches how getView picks the icon from
            // isFollowing.
            boolean _following = !wasFollowing;
            if (_following) {
                followBtn.setImageResource(R.drawable.follow);
            } else {
                followBtn.setImageResource(R.drawable.unfollow);
            }

            clickListener.adapter.notifyDataSetChanged();

        } else {
            clickListener.activity.showSnackbar(R.string.comms_error, -1, R.color.beanred);
        }
    }
}
