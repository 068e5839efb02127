package com.mivorio.dev385961.app736336;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The feed store behind FeedContract: the tables "channels" and "items" in SQLite, addressed as
 * content://<authority>/<table> and content://<authority>/<table>/<id>. Every write notifies the
 * address it was made on, so loaders over it reload.
 */
public final class FeedProvider extends ContentProvider {

    private static final String[] ID = {"_id"};

    private DatabaseHelper helper;

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "feed.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " title TEXT, link TEXT UNIQUE, last_update TEXT)");
            db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " channel_id INTEGER, title TEXT, video_id TEXT, description TEXT,"
                    + " pubdate TEXT, thumb TEXT, last_update TEXT, UNIQUE (channel_id, video_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Rows come back in the order they were first stored, which is the feed's order; left
        // unsorted, SQLite may walk the (channel_id, video_id) index and order by video id.
        if (sortOrder == null) sortOrder = "_id";
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection,
                where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = insertRow(uri, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    /** A page of videos is stored in one transaction with one change notice, so the list reloads once. */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                insertRow(uri, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values,
                where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri),
                where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Nothing asks the store for a MIME type.
        return null;
    }

    /**
     * A channel's link, and an item's channel and video, name one row: storing them again finds
     * that row. An item's row takes the new values; a channel's stays as it is, so its
     * last_update keeps throttling refreshes.
     */
    private Uri insertRow(Uri uri, ContentValues values) {
        String table = table(uri);
        boolean channels = table.equals("channels");
        String key = channels ? "link=?" : "channel_id=? AND video_id=?";
        String[] keyArgs = channels
                ? new String[] {values.getAsString("link")}
                : new String[] {values.getAsString("channel_id"), values.getAsString("video_id")};

        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        Cursor existing = db.query(table, ID, key, keyArgs, null, null, null);
        try {
            if (existing.moveToFirst()) {
                id = existing.getLong(0);
                if (!channels) {
                    db.update(table, values, "_id=?", new String[] {Long.toString(id)});
                }
            } else {
                id = db.insertOrThrow(table, null, values);
            }
        } finally {
            existing.close();
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /** The table is the address's first path segment; only the two tables are served. */
    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!table.equals("channels") && !table.equals("items")) {
            throw new IllegalArgumentException("Unknown address " + uri);
        }
        return table;
    }

    /** An address ending in an id narrows the selection to that row. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) return selection;
        return DatabaseUtils.concatenateWhere(selection, "_id=?");
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) return selectionArgs;
        return DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[] {uri.getLastPathSegment()});
    }
}
