package com.lanvitor.android.sdk.dataupload.collect;

/**
 * A record that is stored as one CSV row: its field names, and the value of each.
 */
public interface IDataPacket {

    /**
     * The names fix the column order of the row.
     */
    String[] allFields();

    Object value(String field);
}
