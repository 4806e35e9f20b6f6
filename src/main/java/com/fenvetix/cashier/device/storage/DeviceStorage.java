/*
 * Keeps one writable SQLite database behind a lazily created singleton and maps rows of the device
 * table to DeviceInfo objects, with a few calls for the tc table. The connection sits in a static
 * field: close() nulls it and getInstance() reopens it, while each query first calls ensureOpen()
 * to reopen a connection that is closed but not null. The default reader is the row whose text
 * flag equals the true value, and setDefaultDevice clears every other flag before setting it.
 */
package com.fenvetix.cashier.device.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvetix.cashier.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作数据库中的设备
 *
 */
public class DeviceStorage {
	private DeviceStorage(Context context) {
		this.context = context;
		database = new DeviceDbHelper(context).getWritableDatabase();
	}

	private static DeviceStorage instance = null;
	/**
	 * Static so that a connection nulled by close() is recreated by the next getInstance() call;
	 * ensureOpen() reads it without a null check, so after close() callers must go through
	 * getInstance() again.
	 */
	private static SQLiteDatabase database = null;
	private Context context = null;

	public static DeviceStorage getInstance() {
		if (instance == null) {
			// Uses AppConfig.appContext, so that must be set before the first call.
			instance = new DeviceStorage(AppConfig.appContext);
		}
		if (database == null) {
			database = new DeviceDbHelper(AppConfig.appContext).getWritableDatabase();
		}
		return instance;
	}

	/**
	 * Unlike release(), this also nulls the connection.
	 */
	public void close() {
		database.close();
		database = null;
	}

	public void insertTestDevices() {

		// Inserts ten rows: i = 3 gives "Device-3" and "MAC-3" as bluetooth, and i = 4 gives an
		// audio row. The connection is closed afterwards and reopened by the next ensureOpen().
		for (int i = 0; i < 10; i++) {
			if (i % 2 == 0) {
				addDevice("Device-" + i, "MAC-" + i, DeviceType.AUDIO);
			} else {
				addDevice("Device-" + i, "MAC-" + i, DeviceType.BLUETOOTH);
			}
		}

		database.close();
	}

	public void addDevice(String name, String macAddress, DeviceType type) {
		String deviceType = null;
		// Any type other than AUDIO, null included, is stored as the bluetooth string.
		if (type == DeviceType.AUDIO) {
			deviceType = DbColumns.TYPE_AUDIO;
		} else {
			deviceType = DbColumns.TYPE_BLUETOOTH;
		}
		insertDevice(name, macAddress, deviceType);
	}

	/**
	 * 
	 * @param deviceType
	 *            可能是蓝牙 可能是aduio
	 */
	private void insertDevice(String name, String macAddress, String deviceType) {
		ContentValues values = new ContentValues();
		// A null name is stored as an empty string. Every new row starts as not default, and no
		// duplicate check is made here, so callers test hasDevice first.
		if (name == null) {
			name = "";
		}
		values.put(DbColumns.COLUMN_DEVICE_NAME, name);
		values.put(DbColumns.COLUMN_ADDRESS, macAddress);
		values.put(DbColumns.COLUMN_TYPE, deviceType);
		values.put(DbColumns.COLUMN_IS_DEFAULT, DbColumns.VALUE_FALSE);
		ensureOpen();
		database.insert(DbColumns.TABLE_DEVICE, DbColumns.COLUMN_ADDRESS, values);
	}

	private void ensureOpen() {
		if (!database.isOpen()) {
			database = new DeviceDbHelper(context).getWritableDatabase();
		}
	}

	public void saveDevice(DeviceInfo device) {
		addDevice(device.getName(), device.getAddress(), device.getType());
	}

	public void removeDevice(String id) {
		deleteDeviceById(id);
	}

	private void deleteDeviceById(String id) {
		String whereClause = DbColumns.COLUMN_ID + " = ? ";
		String[] whereArgs = new String[] { id };
		ensureOpen();
		database.delete(DbColumns.TABLE_DEVICE, whereClause, whereArgs);
	}

	/**
	 * With rows A (default) and B, passing B leaves A false and B true. Every row sharing the
	 * address becomes default, and an unknown address leaves no default at all.
	 */
	public void setDefaultDevice(String macAddress) {
		clearDefaultDevice();
		updateDevice(DbColumns.COLUMN_ADDRESS, macAddress, DbColumns.COLUMN_IS_DEFAULT, DbColumns.VALUE_TRUE);
	}

	public List<DeviceInfo> getAllDevices() {

		Cursor cursor = getDeviceCursor();

		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();

		int addressIdx = cursor.getColumnIndex(DbColumns.COLUMN_ADDRESS);
		int isDefaultIdx = cursor.getColumnIndex(DbColumns.COLUMN_IS_DEFAULT);
		int nameIdx = cursor.getColumnIndex(DbColumns.COLUMN_DEVICE_NAME);
		int typeIdx = cursor.getColumnIndex(DbColumns.COLUMN_TYPE);
		// On an empty table moveToFirst finds no row, isAfterLast is already true, and the list
		// stays empty; the _id column is not copied into DeviceInfo.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			DeviceInfo device = new DeviceInfo();
			DeviceType type = null;
			// A type text other than the audio value, including null, maps to bluetooth.
			String typeText = cursor.getString(typeIdx);
			if (DbColumns.TYPE_AUDIO.equals(typeText)) {
				type = DeviceType.AUDIO;
			} else {
				type = DeviceType.BLUETOOTH;
			}
			device.setType(type);

			String isDefault = cursor.getString(isDefaultIdx);
			device.setDefault(DbColumns.VALUE_TRUE.equals(isDefault));
			device.setAddress(cursor.getString(addressIdx));
			device.setName(cursor.getString(nameIdx));
			devices.add(device);
			cursor.moveToNext();
		}

		return devices;

	}

	public Cursor getDeviceCursor() {
		ensureOpen();
		Cursor result = database.rawQuery("select * from " + DbColumns.TABLE_DEVICE, null);
		// When rows exist, the loop walks the cursor past the last row before returning it, so
		// callers must reposition it, as getAllDevices does with moveToFirst.
		if (result.moveToFirst()) {

			result.moveToFirst();

			while (!result.isAfterLast()) {
				result.getColumnIndex(DbColumns.COLUMN_ADDRESS);
				result.getColumnIndex(DbColumns.COLUMN_IS_DEFAULT);

				result.moveToNext();
			}

		}
		return result;
	}

	/**
	 * 获取默认的设备
	 */
	public DeviceInfo getDefaultDevice() {

		ensureOpen();
		String[] columns = new String[] { DbColumns.COLUMN_ID, //
				DbColumns.COLUMN_ADDRESS, DbColumns.COLUMN_DEVICE_NAME, //
				DbColumns.COLUMN_TYPE, DbColumns.COLUMN_IS_DEFAULT };

		String selection = DbColumns.COLUMN_IS_DEFAULT + " = ?";
		String[] selectionArgs = { DbColumns.VALUE_TRUE };

		String groupBy = null;
		String having = null;
		// Ordered by _id, so if several rows are flagged the lowest id wins.
		String orderBy = DbColumns.COLUMN_ID;
		Cursor cursor = database.query(DbColumns.TABLE_DEVICE, columns, selection, selectionArgs, groupBy, having, orderBy);

		int size = cursor.getCount();

		// No flagged row yields null.
		if (size == 0) {
			return null;
		}

		cursor.moveToFirst();

		DeviceInfo device = new DeviceInfo();
		device.setName(cursor.getString(cursor.getColumnIndex(DbColumns.COLUMN_DEVICE_NAME)));
		device.setAddress(cursor.getString(cursor.getColumnIndex(DbColumns.COLUMN_ADDRESS)));
		device.setDefault(DbColumns.VALUE_TRUE.equals(cursor.getString(cursor.getColumnIndex(DbColumns.COLUMN_IS_DEFAULT))));
		device.setType(DbColumns.TYPE_AUDIO.equals(cursor.getString(cursor.getColumnIndex(DbColumns.COLUMN_TYPE))) ? DeviceType.AUDIO : DeviceType.BLUETOOTH);

		return device;

	}

	public void saveTcContent(String content) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(DbColumns.COLUMN_TC_CONTENT, content);
		ensureOpen();
		// Each call appends a new row; nothing is replaced.
		database.insert(DbColumns.TABLE_TC, DbColumns.COLUMN_TC_CONTENT, contentValues);
	}

	public Cursor getTcCursor() {
		ensureOpen();
		// The cursor is returned unread and open; the caller reads and closes it.
		return database.rawQuery("select * from " + DbColumns.TABLE_TC, null);
	}

	public boolean hasDevice(String macAddress) {
		ensureOpen();
		String[] columns = new String[] { DbColumns.COLUMN_ID };
		String selection = DbColumns.COLUMN_ADDRESS + " = ?";
		String[] selectionArgs = { macAddress };
		String groupBy = null;
		String having = null;
		String orderBy = DbColumns.COLUMN_ID;

		Cursor cursor = database.query(DbColumns.TABLE_DEVICE, columns, selection, selectionArgs, groupBy, having, orderBy);

		// One or more matching rows count as present.
		if (cursor != null && cursor.getCount() > 0) {
			return true;
		}

		return false;

	}

	/**
	 * An unknown id yields an empty cursor, in which case null is returned.
	 */
	public DeviceInfo getDeviceById(String id) {
		String[] columns = new String[] { DbColumns.COLUMN_ID, //
				DbColumns.COLUMN_ADDRESS, DbColumns.COLUMN_DEVICE_NAME, //
				DbColumns.COLUMN_TYPE, DbColumns.COLUMN_IS_DEFAULT };

		String selection = DbColumns.COLUMN_ID + " = ?";
		String[] selectionArgs = { id };

		String groupBy = null;
		String having = null;
		String orderBy = DbColumns.COLUMN_ID;

		ensureOpen();

		Cursor cursor = database.query(DbColumns.TABLE_DEVICE, columns, selection, selectionArgs, groupBy, having, orderBy);

		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		// The selected _id is not kept in the result, so callers must hold on to the id they
		// passed.
		DeviceInfo device = new DeviceInfo();
		device.setName(cursor.getString(cursor.getColumnIndex(DbColumns.COLUMN_DEVICE_NAME)));
		device.setAddress(cursor.getString(cursor.getColumnIndex(DbColumns.COLUMN_ADDRESS)));
		device.setDefault(DbColumns.VALUE_TRUE.equals(cursor.getString(cursor.getColumnIndex(DbColumns.COLUMN_IS_DEFAULT))));
		device.setType(DbColumns.TYPE_AUDIO.equals(cursor.getString(cursor.getColumnIndex(DbColumns.COLUMN_TYPE))) ? DeviceType.AUDIO : DeviceType.BLUETOOTH);

		return device;

	}

	public void deleteTcById(String id) {
		String whereClause = DbColumns.COLUMN_ID + " = ? ";
		String[] whereArgs = new String[] { id };
		ensureOpen();
		database.delete(DbColumns.TABLE_TC, whereClause, whereArgs);
	}

	private void updateDevice(String whereName, String whereValue, String colName, String colValue) {
		ContentValues values = new ContentValues();
		values.put(colName, colValue);

		// Only the value is bound as an argument; whereName and colName go directly into the SQL,
		// so they must be column names from DbColumns.
		String whereClause = whereName + " = ? ";
		String[] whereArgs = { whereValue };
		ensureOpen();
		database.update(DbColumns.TABLE_DEVICE, values, whereClause, whereArgs);
	}

	/**
	 * Closes without nulling the field, so ensureOpen() reopens the connection on the next call.
	 */
	public void release() {
		database.close();
	}

	private void clearDefaultDevice() {
		String[] columns = new String[] { DbColumns.COLUMN_ID };

		String selection = DbColumns.COLUMN_IS_DEFAULT + " = ?";
		String[] selectionArgs = { DbColumns.VALUE_TRUE };

		String groupBy = null;
		String having = null;
		String orderBy = DbColumns.COLUMN_ID;

		ensureOpen();

		// Finds every row flagged true and resets each one to false through a separate update by
		// _id.
		Cursor cursor = database.query(DbColumns.TABLE_DEVICE, columns, selection, selectionArgs, groupBy, having, orderBy);

		int idIdx = cursor.getColumnIndex(DbColumns.COLUMN_ID);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String id = cursor.getString(idIdx);
			updateDevice(DbColumns.COLUMN_ID, id, DbColumns.COLUMN_IS_DEFAULT, DbColumns.VALUE_FALSE);
			cursor.moveToNext();
		}
	}

}
