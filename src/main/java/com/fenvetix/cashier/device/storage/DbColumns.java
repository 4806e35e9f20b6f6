/*
 * Holds the table, column and stored-value strings shared by the schema in DeviceDbHelper and the
 * queries in DeviceStorage, so both sides use identical names.
 */
package com.fenvetix.cashier.device.storage;

public class DbColumns {

	// ===== device table=======
	public static final String TABLE_DEVICE = "device";

	/**
	 * 表中的主键
	 */
	public static final String COLUMN_ID = "_id";
	/**
	 * 设备的名称
	 */
	public static final String COLUMN_DEVICE_NAME = "device_name";
	/**
	 * 刷卡器的类型
	 */
	public static final String COLUMN_TYPE = "type";
	/**
	 * Stored as text in the type column; readers compare against this exact string, and any other
	 * value reads back as bluetooth.
	 */
	public static final String TYPE_AUDIO = "aduio";
	public static final String TYPE_BLUETOOTH = "bluetooth";
	/**
	 * 设备的地址
	 */
	public static final String COLUMN_ADDRESS = "address";

	/**
	 * 是否是默认的设备
	 */
	public static final String COLUMN_IS_DEFAULT = "isDefault";
	public static final String VALUE_TRUE = "true";
	public static final String VALUE_FALSE = "false";

	// ===== tc table =========
	public static final String TABLE_TC = "tc_table";
	public static final String COLUMN_TC_CONTENT = "tc_content";

}
