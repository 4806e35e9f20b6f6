package com.lanvitor.takephoto;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the system's media store (authority "media") under Robolectric: the pictures the
 * test puts on the device, newest first, with the columns the query asks for.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Static and shared with the tests. dateAdded must be a Long, because the sort casts it.
     */
    static final List<Object[]> sImages = new ArrayList<>(); // path, name, dateAdded (seconds)

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Sorting a copy leaves the tests' list in its insertion order.
        List<Object[]> rows = new ArrayList<>(sImages);
        // Newest first whatever sortOrder asks; List.sort is stable, so ties keep insertion order.
        rows.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.MediaColumns.DATA:
                        row[c] = rows.get(i)[0];
                        break;
                    case MediaStore.MediaColumns.DISPLAY_NAME:
                        row[c] = rows.get(i)[1];
                        break;
                    case MediaStore.MediaColumns.DATE_ADDED:
                        row[c] = rows.get(i)[2];
                        break;
                    default:
                        // Any other column, such as an ID, gets the 1-based row number, which is
                        // unique within one query.
                        row[c] = i + 1;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Read-only: insert, delete and update change nothing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
