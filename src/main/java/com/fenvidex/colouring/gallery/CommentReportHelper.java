/*
 * Keeps a local SQLite database named "coloring" with four tables (likes, followers, reports and
 * blocks) and offers small helpers over it. Callers open the database themselves and pass the
 * SQLiteDatabase into every query and insert method, so the helper holds no connection of its own.
 * Inserts go through insertRow, which maps a numeric index to a table name and fills in a date
 * when none is given. The is* checks report whether any row matches. onUpgrade only touches the
 * blocks table.
 */
package com.fenvidex.colouring.gallery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentReportHelper extends SQLiteOpenHelper {
    private static final HashMap<String, String> LIKES_MAP = new HashMap<>();
    private static final HashMap<String, String> FOLLOWERS_MAP = new HashMap<>();
    private static final HashMap<String, String> REPORTS_MAP = new HashMap<>();
    private static final HashMap<String, String> BLOCKS_MAP = new HashMap<>();
    private static final int DATABASE_VERSION = 3;


    /**
     * Reads every block row into a StringTriple with first = ALIAS, second = WHO and third =
     * AVATAR, in the order the cursor returns them. With a null cursor or no rows the list comes
     * back empty, and the cursor is closed on both paths.
     */
    public List<StringTriple> getBlocks(SQLiteDatabase db) {

        List<StringTriple> blocks = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT ALIAS, WHO, AVATAR FROM blocks", null, null);
        if (c != null && c.moveToNext()) {
            do {
                String alias = c.getString(0);
                String who = c.getString(1);
                String avatar = c.getString(2);
                StringTriple holder = new StringTriple();
                holder.first = alias;
                holder.second = who;
                holder.third = avatar;
                blocks.add(holder);
            } while (c.moveToNext());
            c.close();
        } else if (c != null) {
            c.close();
        }
        return blocks;
    }

    public boolean isFollowing(SQLiteDatabase db, String alias, String who) {
        // Placeholders bind in order: the first takes who and is matched against follower; the
        // second takes alias and is matched against WHO.
        Cursor c = db.rawQuery("SELECT id FROM followers where follower = ? and WHO = ?", new String[]{ who + "",alias});
        // Returns true once one row matches. The loop only walks the cursor to its end, and the
        // ids it reads are not used.
        if (c == null || !c.moveToNext()) {
            if (c != null) {
                c.close();
            }
            return false;
        }
        do {
            c.getInt(0);
        } while (c.moveToNext());
        c.close();
        return true;
    }

    public boolean isReported(SQLiteDatabase db, int picId) {
        // picId is bound as its decimal string, so 42 becomes "42". Any matching report row makes
        // this true, whatever its type.
        Cursor c = db.rawQuery("SELECT id FROM reports where picId = ?", new String[]{picId + ""});
        if (c == null || !c.moveToNext()) {
            if (c != null) {
                c.close();
            }
            return false;
        }
        do {
            c.getInt(0);
        } while (c.moveToNext());
        c.close();
        return true;
    }

    public boolean isBlocked(SQLiteDatabase db, String who) {
        // Matches who exactly against the WHO column, and one or more rows give true.
        Cursor c = db.rawQuery("SELECT id FROM blocks where WHO = ?", new String[]{who});
        if (c == null || !c.moveToNext()) {
            if (c != null) {
                c.close();
            }
            return false;
        }
        do {
            c.getInt(0);
        } while (c.moveToNext());
        c.close();
        return true;
    }

    static {
        LIKES_MAP.put("id", "id");
        LIKES_MAP.put("who", "who");
        LIKES_MAP.put("date", "date");
        LIKES_MAP.put("like", "like");
        FOLLOWERS_MAP.put("_id", "_id");
        FOLLOWERS_MAP.put("who", "who");
        FOLLOWERS_MAP.put("date", "date");
        FOLLOWERS_MAP.put("follower", "follower");
        REPORTS_MAP.put("_id", "_id");
        REPORTS_MAP.put("date", "date");
        REPORTS_MAP.put("picId", "picId");
        REPORTS_MAP.put("type", "type");

        BLOCKS_MAP.put("_id", "_id");
        BLOCKS_MAP.put("date", "date");
        BLOCKS_MAP.put("who", "who");
        BLOCKS_MAP.put("alias", "alias");
        BLOCKS_MAP.put("avatar", "avatar");
    }

    /**
     * Stores a report with the current time as its date, in its own transaction. If anything
     * inside throws, setTransactionSuccessful is skipped and endTransaction rolls back, and the
     * exception does not reach the caller.
     */
    public void insertReport(SQLiteDatabase db, int picId, int type) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("date", Long.valueOf(System.currentTimeMillis()));
            values.put("picId", Integer.valueOf(picId));
            values.put("type", Integer.valueOf(type));
            insertRow(db, values, 2);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses the same transaction pattern as insertReport, writing who, alias and avatar into blocks
     * (index 3). The date is set here, so insertRow keeps it.
     */
    public void insertBlock(SQLiteDatabase db, String who, String alias, String avatar) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("date", Long.valueOf(System.currentTimeMillis()));
            values.put("who", who);
            values.put("alias", alias);
            values.put("avatar", avatar);
            insertRow(db, values, 3);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Maps an index to a table: 0 is likes, 1 followers, 2 reports and 3 blocks. Any other value
     * gives null.
     */
    public final String getTableName(int index) {
        if (index == 0) {
            return "likes";
        }
        if (index == 1) {
            return "followers";
        }
        if (index == 2) {
            return "reports";
        }
        if (index ==3 ) {
            return "blocks";
        }
        return null;
    }

    public final void insertRow(SQLiteDatabase db, ContentValues values, int index) {
        // Works on a copy, so the date added below does not change the caller's ContentValues.
        ContentValues value = new ContentValues(values);
        Long rightNow = System.currentTimeMillis();
        // A date that is already given, as insertReport and insertBlock do, is kept. Otherwise the
        // time taken on entry is used.
        if (!value.containsKey("date")) {
            value.put("date", rightNow);
        }
        db.insert(getTableName(index), null, value);
    }

    public CommentReportHelper(Context context) {
        super(context, "coloring", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only blocks uses IF NOT EXISTS. The other three statements rely on the fresh database
        // that onCreate receives.
        db.execSQL("CREATE TABLE likes (id INTEGER PRIMARY KEY AUTOINCREMENT, who TEXT, like Integer, date INTEGER);");
        db.execSQL("CREATE TABLE followers (id INTEGER PRIMARY KEY AUTOINCREMENT, who TEXT, follower Integer, date INTEGER);");
        db.execSQL("CREATE TABLE reports (id INTEGER PRIMARY KEY AUTOINCREMENT, picId Integer, type Integer, date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS blocks (id INTEGER PRIMARY KEY AUTOINCREMENT, who TEXT, alias TEXT, avatar TEXT, date INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println(oldVersion + " " + newVersion);
        // Going from 2 to 3 drops blocks and recreates it, so every stored block row is lost. Any
        // other version pair only creates blocks if it is missing and leaves the other tables as
        // they are.
        if (oldVersion == 2 && newVersion == DATABASE_VERSION) {
            db.execSQL("DROP TABLE blocks");
            db.execSQL("CREATE TABLE IF NOT EXISTS blocks (id INTEGER PRIMARY KEY AUTOINCREMENT, who TEXT, alias TEXT, avatar TEXT, date INTEGER);");
        }else {
            db.execSQL("CREATE TABLE IF NOT EXISTS blocks (id INTEGER PRIMARY KEY AUTOINCREMENT, who TEXT, alias TEXT, avatar TEXT, date INTEGER);");
        }
    }

    public boolean isLiked(SQLiteDatabase db, String who, int likeValue) {
        // Both columns must match: likeValue 5 and who "x" give true only if some likes row has
        // like 5 and who "x".
        Cursor c = db.rawQuery("SELECT id FROM likes where like = ? and who = ?", new String[]{likeValue + "", who});
        if (c == null || !c.moveToNext()) {
            if (c != null) {
                c.close();
            }
            return false;
        }
        do {
            c.getInt(0);
        } while (c.moveToNext());
        c.close();
        return true;
    }
}
