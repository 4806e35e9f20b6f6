/*
 * Opens one SQLite file per configured prefix, holding a device table and a tc table. Both tables
 * are created on first open, and both are dropped and recreated whenever the schema version rises.
 */
package com.fenvetix.cashier.device.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvetix.cashier.config.AppConfig;

public class DeviceDbHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes existing databases run onUpgrade, which discards all stored devices and
	 * tc rows.
	 */
	private static final int VERSION = 2;

	public DeviceDbHelper(Context context) {
		// The file name is the configured prefix plus a fixed suffix, so each prefix gets its own
		// database.
		super(context, new StringBuffer().append(AppConfig.transType.databasePrefix + "_sdk_database.db").toString(), null, VERSION);
	}

	private static final String CREATE_DEVICE_TABLE = //
			"CREATE TABLE " + DbColumns.TABLE_DEVICE + " (" + DbColumns.COLUMN_ID + " INTEGER PRIMARY KEY," + DbColumns.COLUMN_DEVICE_NAME + " TEXT," //
					+ " " + DbColumns.COLUMN_ADDRESS + " TEXT," + DbColumns.COLUMN_TYPE + " TEXT," + DbColumns.COLUMN_IS_DEFAULT + " TEXT)";

	private static final String DROP_DEVICE_TABLE = //
			"DROP TABLE IF EXISTS " + DbColumns.TABLE_DEVICE;

	private static final String CREATE_TC_TABLE = //
			"CREATE TABLE " + DbColumns.TABLE_TC + " (" + DbColumns.COLUMN_ID + " INTEGER PRIMARY KEY," + DbColumns.COLUMN_TC_CONTENT + " TEXT)";

	private static final String DROP_TC_TABLE = //
			"DROP TABLE IF EXISTS " + DbColumns.TABLE_TC;

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(CREATE_DEVICE_TABLE);
		db.execSQL(CREATE_TC_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP_DEVICE_TABLE);
		db.execSQL(DROP_TC_TABLE);
		// The drops run first because the CREATE statements lack IF NOT EXISTS and would fail on a
		// table that still exists.
		onCreate(db);
	}

}
