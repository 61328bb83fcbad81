/*
 * Records followers returned by the server in the local CommentReportHelper database. Follower
 * tokens are gathered into a set, then each one not yet recorded as following the stored client id
 * gets a row stamped with the current time, all inside one transaction. An error or a null
 * response does nothing.
 */
package com.fenvidex.colouring.gallery;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.koushikdutta.async.future.FutureCallback;

import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.server.rest.data.Follower;
import com.fenvidex.colouring.server.rest.data.Followers;

import java.util.HashSet;
import java.util.Set;

public class FollowersCallback implements FutureCallback<Followers> {

    public final PackActivity activity;

    /**
     * The ReportService argument is accepted but not kept.
     */
    public FollowersCallback(ReportService reportService, PackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(Exception ex, Followers followers) {

        // A set collapses duplicate tokens, so a follower listed twice is checked and inserted
        // once.
        Set<String> customers = new HashSet<>();
        if (!((ex != null) || (followers == null))) {

            for (Follower f: followers.followers){
                customers.add(f.getCustomerToken());
            }
            if(customers.isEmpty()) {
                return;
            }

            CommentReportHelper commentReportHelper = null;
            SQLiteDatabase db = null;
            commentReportHelper = new CommentReportHelper(activity);
            db = commentReportHelper.getWritableDatabase();

            String clientId = ReportService.getClientId(activity);
            db.beginTransaction();
            try {
                for (String follower : customers) {
                    if(!commentReportHelper.isFollowing(db, clientId, follower)) {
                        ContentValues values = new ContentValues();
                        values.put("date", System.currentTimeMillis());
                        values.put("follower", follower);
                        values.put("who", clientId);
                        commentReportHelper.insertRow(db, values, 1);
                    }
                }
                // Reached only if every insert succeeds; an exception jumps past this, and
                // endTransaction then rolls back all rows from this response.
                db.setTransactionSuccessful();
            } catch (Exception ex2) {
            } finally {
                db.endTransaction();
            }
            commentReportHelper.close();
        }
    }
}
