/*
 * Opens the SQLite database named by SqlConst.DB_NAME at SqlConst.SQL_VERSION and creates the
 * MotionEvent table the first time. It also records the screen size in pixels when it is
 * constructed, for getDeviceInfo.
 */
package com.lanvitor.android.sdk.heatmap.lib.store.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lanvitor.android.sdk.heatmap.lib.model.DeviceInfoModel;

/**
 * <p/>
 * SQLLite数据库操作助手
 */
public class EventDBHelper extends SQLiteOpenHelper {
    private DeviceInfoModel mDeviceInfo;

    public EventDBHelper(Context context) {
        // Fixes the name, the version and a null cursor factory, which gives the default cursors,
        // before reading device info.
        this(context, SqlConst.DB_NAME, null, SqlConst.SQL_VERSION);
        initDeviceInfo(context);
    }

    private void initDeviceInfo(Context context) {
        mDeviceInfo = new DeviceInfoModel();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        // Measured once from the default display, so the values reflect the orientation at
        // construction and do not change on rotation.
        wm.getDefaultDisplay().getMetrics(metric);
        mDeviceInfo.screenHeight = metric.heightPixels;
        mDeviceInfo.screenWidth = metric.widthPixels;
    }

    private EventDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, not on later opens.
        db.execSQL(SqlConst.SQL_CREATE_MOTION_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public DeviceInfoModel getDeviceInfo() {
        return mDeviceInfo;
    }
}
