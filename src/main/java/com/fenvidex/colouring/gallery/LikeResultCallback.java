package com.fenvidex.colouring.gallery;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenvidex.coloring.R;

import com.koushikdutta.async.future.FutureCallback;

/**
 * On success, mirrors the server change into the local likes table and updates the count and icon.
 * On error, only a snackbar is shown.
 */
public class LikeResultCallback implements FutureCallback {
    private final LikeClickListener clickListener;
    /** Whether the request sent ADD (else REMOVE); set by LikeClickListener before it is sent. */
    boolean add;

    public LikeResultCallback(LikeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCompleted(Exception error, Object result) {
        if (error == null) {
            // The liked state is read again here, after the request, and toggled. When an earlier
            // reply (a second tap sent the same action) already left it as this request asked,
            // nothing changes.
            final boolean liked = clickListener.imageHelper.dbHelper.isLiked(clickListener.imageHelper.dbHelper.getReadableDatabase(),
                    ReportService.getClientId(clickListener.activity), clickListener.post.id);
            if (liked == add) {
                return;
            }
            if (liked) {

                final CommentReportHelper dbh = clickListener.imageHelper.dbHelper;
                final SQLiteDatabase db = dbh.getWritableDatabase();
                final String me = ReportService.getClientId(clickListener.activity);
                final int _id = clickListener.post.id;
                db.beginTransaction();

                try {
                    final String table = dbh.getTableName(0);
                    // The post id is an int concatenated into the clause; the client id is bound
                    // as an argument.
                    final String where = "like=" + _id + " and who = ?";
                    db.delete(table, where, new String[]{me});
                    db.setTransactionSuccessful();
                } catch (Exception e) {

                } finally {
                    db.endTransaction();
                }

                clickListener.activity.showSnackbar(R.string.not_liked, -1, R.color.greenapple);

            } else {
                final CommentReportHelper dbh = clickListener.imageHelper.dbHelper;
                final SQLiteDatabase db = dbh.getWritableDatabase();
                final String me = ReportService.getClientId(clickListener.activity);
                final int _id = clickListener.post.id;
                db.beginTransaction();

                try {
                    final ContentValues values = new ContentValues();
                    values.put("date", System.currentTimeMillis());
                    values.put("like", _id);
                    values.put("who", me);
                    dbh.insertRow(db, values, 0);
                    db.setTransactionSuccessful();
                } catch (Exception e) {

                } finally {
                    db.endTransaction();
                }

                clickListener.activity.showSnackbar(R.string.liked, -1, R.color.greenapple);

            }
            // !liked is the new state. The post's count follows it, so a like and an unlike show 5,
            // 6, 5 again, as the server counts.
            clickListener.post.likes += liked ? -1 : 1;
            clickListener.imageHelper.updateLikes(clickListener.likesView, clickListener.likeButton, !liked, clickListener.post, false);

        } else {

            clickListener.activity.showSnackbar(R.string.comms_error, -1, R.color.beanred);

        }
    }
}
