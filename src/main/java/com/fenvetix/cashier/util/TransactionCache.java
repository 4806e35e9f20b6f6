/*
 * Persists transaction records to DeviceStorage and later replays them to BusinessApi.queryTrade.
 * The constructor loads every stored row into a map keyed by row id. saveRecord writes a new row,
 * packing nine fields into one underscore-joined string. uploadAll unpacks each cached record,
 * sends it, and then posts its id to a handler that deletes the stored row.
 */
package com.fenvetix.cashier.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.fenvetix.cashier.device.storage.DeviceStorage;
import com.fenvetix.cashier.network.api.BusinessApi;

import java.util.HashMap;
import java.util.Map;

public class TransactionCache {

    private DeviceStorage database;
    private Map<String, String> cache;
    private Context context;

    /**
     * Message code that tells messageHandler to delete the row whose id is in msg.obj.
     */
    private static final int MSG_UPLOAD = 0;

    public TransactionCache(Context context) {
        this.context = context;
        this.database = DeviceStorage.getInstance();
        // Each row's "_id" becomes the map key and "tc_content" the packed record. Records saved
        // after construction are not in this map.
        Cursor cursor = database.getTcCursor();
        cache = new HashMap<String, String>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            cache.put(cursor.getString(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("tc_content")));
        }
        cursor.close();
        database.release();
    }

    public void uploadAll() {
        if (cache.size() == 0) {
            return;
        }

        try {
            // A record is deleted only after its queryTrade call returns. An exception stops the
            // loop, so that record and all later ones stay stored for the next run.
            for (String key : cache.keySet()) {
                // Expects nine fields from saveRecord's format. "*" marks an empty field and is
                // stripped back to "" here.
                String[] params = cache.get(key).split("_");
                String data28 = params[0].replace("*", "");
                String data29 = params[1].replace("*", "");
                String data30 = params[2].replace("*", "");
                String data31 = params[3].replace("*", "");
                String data32 = params[4].replace("*", "");
                String data33 = params[5].replace("*", "");
                String data34 = params[6].replace("*", "");
                String data35 = params[7].replace("*", "");
                String data36 = params[8].replace("*", "");
                // The argument order differs from field order: after the device id come data28,
                // then data33, then data29 to data32, then data34 to data36.
                BusinessApi.getInstance().queryTrade(
                        CommonUtils2.getDeviceId(context), data28, data33,
                        data29, data30, data31, data32, data34, data35,
                        data36);
                Message msg = messageHandler.obtainMessage(MSG_UPLOAD);
                msg.obj = key;
                msg.sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: "A","","C" followed by six values packs as "A_*_C_...". data28 is not starred; it
     * is the first field, and split keeps leading empty strings.
     */
    public void saveRecord(String data28, String data29, String data30,
                           String data31, String data32, String data33, String data34,
                           String data35, String data36) {
        String content = data28 + "_"
                + nullToStar(data29) + "_" + nullToStar(data30) + "_"
                + nullToStar(data31) + "_" + nullToStar(data32) + "_"
                + nullToStar(data33) + "_" + nullToStar(data34) + "_"
                + nullToStar(data35) + "_" + nullToStar(data36);
        database.saveTcContent(content);
        database.release();
    }

    /**
     * String.split drops trailing empty strings, so an empty last field without "*" would leave
     * fewer than nine parts and params[8] would throw.
     */
    private String nullToStar(String str) {
        if ("".equals(str))
            str = "*";
        return str;
    }

    /**
     * Created in the field initializer, before the constructor body runs, so it is bound to the
     * Looper of the thread that builds this cache; deletions run there after uploadAll has posted
     * them.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD:
                    String key = (String) msg.obj;
                    database.deleteTcById(key);//删除缓存记录
                    break;
            }
        }
    };
}
