/*
 * Holds the database name, schema version and SQL text for the MotionEvent table. Column names
 * live in TableContract so the create, insert and delete statements stay consistent.
 */
package com.lanvitor.android.sdk.heatmap.lib.store.sql;

/**
 * <p/>
 * 包含SqlOption常量
 */
interface SqlConst {
    String DB_NAME = "mer.db";

    /**
     * The type suffixes begin with a space so that concatenation gives, for example, "x REAL".
     */
    String TEXT_TYPE = " TEXT";
    String REAL_TYPE = " REAL";
    String INTEGER_TYPE = " INTEGER";
    String COMMA_SEP = ",";

    String MOTION_TABLE_NAME = "MotionEvent";

    /**
     * _id declared INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts that leave it out get
     * ids assigned automatically.
     */
    String SQL_CREATE_MOTION_ENTRIES =
            "CREATE TABLE " + MOTION_TABLE_NAME + " (" +
                    TableContract.ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    TableContract.COLUMN_NAME_X_POSITION + REAL_TYPE + COMMA_SEP +
                    TableContract.COLUMN_NAME_Y_POSITION + REAL_TYPE + COMMA_SEP +
                    TableContract.COLUMN_NAME_PAGE_TAG + TEXT_TYPE + COMMA_SEP +
                    TableContract.COLUMN_NAME_TIME_STAMP + INTEGER_TYPE + COMMA_SEP +
                    TableContract.COLUMN_NAME_IS_UPDATE + INTEGER_TYPE + " " +
                    ")";

    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call EventDBHelper.onUpgrade on
     * existing databases.
     */
    int SQL_VERSION = 1;

    String SQL_DELETE_MOTION_ENTRIES =
            "DROP TABLE IF EXISTS " + MOTION_TABLE_NAME;

    /**
     * The five placeholders bind in the order x, y, tag, timestamp, is_up, which matches the
     * argument array in SqlOptionsImp.saveEventModels.
     */
    String SQL_INSERT_MOTION_ROW =
            "INSERT INTO " + MOTION_TABLE_NAME + " (" +
                    TableContract.COLUMN_NAME_X_POSITION + COMMA_SEP +
                    TableContract.COLUMN_NAME_Y_POSITION + COMMA_SEP +
                    TableContract.COLUMN_NAME_PAGE_TAG + COMMA_SEP +
                    TableContract.COLUMN_NAME_TIME_STAMP + COMMA_SEP +
                    TableContract.COLUMN_NAME_IS_UPDATE + " ) VALUES( ?, ?, ?, ?, ?)";

    /**
     * Deletes every row whose is_up flag equals 1.
     */
    String SQL_REMOVE_UPDATED_ROWS =
            "DELETE FROM " + MOTION_TABLE_NAME + " WHERE " + TableContract.COLUMN_NAME_IS_UPDATE + "=1 ";

    interface TableContract {
        String ID = "_id";
        String COLUMN_NAME_X_POSITION = "x";
        String COLUMN_NAME_Y_POSITION = "y";
        String COLUMN_NAME_TIME_STAMP = "timestamp";
        String COLUMN_NAME_PAGE_TAG = "tag";
        String COLUMN_NAME_IS_UPDATE = "is_up";
    }
}
