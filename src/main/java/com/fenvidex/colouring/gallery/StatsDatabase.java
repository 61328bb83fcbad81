/*
 * Keeps per-file statistics in a local SQLite table named stats, at schema version 1. saveStats
 * writes a PostState as a row, inserting or replacing by its id, and stores the resulting row id
 * back into the state; loadStats reads the rows matching a filename into a new PostState. Both
 * take an open database from the caller.
 */
package com.fenvidex.colouring.gallery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class StatsDatabase extends SQLiteOpenHelper {

    public static final String TABLE = "stats";
    public static final String ID = "id";
    public static final String FILENAME = "filename";
    public static final String TIME = "totalTime";
    public static final String TOUCHSTART = "pen";
    public static final String TOUCHEND = "flood";

    public StatsDatabase(Context context) {
        super(context, "coloringStats", null, 1);
    }

    static {
        HashMap<String, String> projection = new HashMap<String, String>();
        projection.put(ID, ID);
        projection.put(FILENAME, FILENAME);
        projection.put(TIME, TIME);
        projection.put(TOUCHSTART, TOUCHSTART);
        projection.put(TOUCHEND, TOUCHEND);
    }


    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                FILENAME + " STRING, " + TIME + " INTEGER, " + TOUCHSTART + " INTEGER, " + TOUCHEND + " INTEGER);");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveStats(SQLiteDatabase db, PostState state) {

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            long current = System.currentTimeMillis();

            values.put(FILENAME, state.title);
            values.put(TIME, state.timestamp);
            values.put(TOUCHSTART, state.likes);
            values.put(TOUCHEND, state.state);
            // With ownerId set, the row keeps that id and CONFLICT_REPLACE overwrites the earlier
            // row; with it null, SQLite assigns a fresh autoincrement id.
            if (state.ownerId != null) values.put(ID, state.ownerId);

            // insertWithOnConflict returns the row id, or -1 if the insert fails, and that value
            // becomes the state's ownerId.
            state.ownerId = db.insertWithOnConflict(TABLE, null, new ContentValues(values), SQLiteDatabase.CONFLICT_REPLACE);

            db.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            // An exception skips setTransactionSuccessful, so this ends the transaction with a
            // rollback.
            db.endTransaction();
        }

    }

    public PostState loadStats(SQLiteDatabase db, String fileName) {
        PostState slop = null;
        Cursor c = db.rawQuery("SELECT " + ID + ", " + FILENAME + ", " + TIME + ", "
                        + TOUCHSTART + ", " + TOUCHEND + " FROM " + TABLE + " where " + FILENAME + " = ?",
                new String[]{(fileName + "")});

        if (c != null) {
            // Each matching row overwrites slop, so when several rows share one filename the last
            // one the cursor returns wins; when none match the method returns null.
            while (c.moveToNext()) {
                slop = new PostState();

                slop.title = fileName;
                Long id = c.getLong(0);
                String fName = c.getString(1);



                slop.timestamp = c.getInt(2);
                slop.setLikes(c.getInt(3));
                slop.setState(c.getInt(4));

                slop.title = fName;
                slop.ownerId =  id;

            }
            c.close();
        }
        return slop;
    }
}
