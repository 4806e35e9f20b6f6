/*
 * Stores captured touch events in the MotionEvent table through EventDBHelper and keeps the last
 * send time in a private SharedPreferences file named "MotionEvent". It is a lazily built
 * singleton: initINSTANCE must run before getINSTANCE returns non-null, and it keeps only the
 * application context. Each write runs in a transaction that commits only when no exception
 * occurs.
 */
package com.lanvitor.android.sdk.heatmap.lib.store.sql;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanvitor.android.sdk.heatmap.lib.model.DeviceInfoModel;
import com.lanvitor.android.sdk.heatmap.lib.model.EventStoreModel;
import com.lanvitor.android.sdk.heatmap.lib.model.MarkInfoModel;

import java.util.ArrayList;

/**
 * <p/>
 * SQLLite操作实现类
 */
public class SqlOptionsImp implements ISqlOption {
    private static volatile SqlOptionsImp INSTANCE;
    private EventDBHelper mSqlDbHelper;
    private SharedPreferences mSP;

    public static SqlOptionsImp getINSTANCE() {
        return INSTANCE;
    }

    public static void initINSTANCE(Context context) {
        if (INSTANCE == null){
            synchronized (SqlOptionsImp.class){
                // This is double-checked locking; the volatile field makes the finished instance
                // visible to other threads once it is assigned.
                if (INSTANCE == null){
                    INSTANCE = new SqlOptionsImp(context.getApplicationContext());
                }
            }
        }
    }

    private SqlOptionsImp(Context context) {
        super();
        mSqlDbHelper = new EventDBHelper(context);
        mSP = context.getSharedPreferences("MotionEvent", Context.MODE_PRIVATE);
    }

    @Override
    public void saveEventModels(ArrayList<EventStoreModel> models) {
        if (models != null && models.size() > 0) {

            SQLiteDatabase db = mSqlDbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                try {
                    // Compiled once and rebound for each row inside a single transaction, so a
                    // batch costs one commit.
                    SQLiteStatement statement = db.compileStatement(SqlConst.SQL_INSERT_MOTION_ROW);

                    for (EventStoreModel model : models) {
                        // Every value is bound as text, and SQLite column affinity stores x and y
                        // as REAL and timestamp and is_up as INTEGER. is_up is always 1 here, so
                        // removeUploadedRows deletes the rows this method saves.
                        statement.bindAllArgsAsStrings(new String[]{
                        String.valueOf(model.rawX), String.valueOf(model.rawY),
                        model.pageTag, String.valueOf(model.eventTime),
                        String.valueOf(1)});
                        statement.executeInsert();
                    }

                    db.setTransactionSuccessful();

                } catch (Exception e) {
                    // Any exception, including the one a null pageTag raises on binding, skips
                    // setTransactionSuccessful, so endTransaction rolls back the whole batch.
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }

    }

    @Override
    public void queryEventModels() {

    }

    @Override
    public void updateEventModels() {

    }

    @Override
    public void removeEventModels() {

    }

    @Override
    public void removeUploadedRows() {
        SQLiteDatabase db = mSqlDbHelper.getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                db.execSQL(SqlConst.SQL_REMOVE_UPDATED_ROWS);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    @Override
    public void removeTable() {
        SQLiteDatabase db = mSqlDbHelper.getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                // Drops the table itself, not just its rows. EventDBHelper.onCreate creates the
                // table only for a new database file, so later inserts depend on that.
                db.execSQL(SqlConst.SQL_DELETE_MOTION_ENTRIES);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    @Override
    public DeviceInfoModel getDeviceInfo() {
        return mSqlDbHelper.getDeviceInfo();
    }

    @Override
    public void markSendMarkInfo(MarkInfoModel model) {
        SharedPreferences.Editor editor = mSP.edit();
        // commit writes synchronously on the calling thread before it returns.
        editor.putLong("HeatMap.Last_Send_Time", model.timestamp);
        editor.commit();
    }

    @Override
    public MarkInfoModel getLastSendMarkInfo() {
        // Gives a model with timestamp -1 when nothing has been marked yet.
        long timestamp = mSP.getLong("HeatMap.Last_Send_Time", -1);
        return new MarkInfoModel(timestamp);
    }
}
