package com.lanvitor.android.sdk.splash.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * How many times each splash has been shown.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "splash_show_times";
    /**
     * Built from the application context, so the shared helper never holds on to an activity.
     */
    private static DbHelper sInstance;

    private DbHelper(Context context) {
        super(context, "splash.db", null, 1);
    }

    public static synchronized DbHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DbHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is the primary key, so there is one row per splash and a replace overwrites it.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, times INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized long queryShowTimes(String id) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT times FROM " + TABLE + " WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            // A splash with no row counts as shown 0 times.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    /** Adds delta (may be negative) to the splash's count; false when it could not be stored. */
    public synchronized boolean addShowTimes(String id, int delta) {
        ContentValues values = new ContentValues();
        values.put("id", String.valueOf(id));
        // The read and write happen under one lock, so concurrent adds are not lost. The count
        // never goes below zero: 2 with delta -5 stores 0.
        values.put("times", Math.max(0, queryShowTimes(id) + delta));
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }
}
