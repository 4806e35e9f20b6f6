/*
 * Turns a JSON string into a new MiniProgramData. Null, empty or unparsable input yields an object
 * that keeps its default field values.
 */
package com.lanvitor.android.sdk.pureshare.open.tool;

import android.text.TextUtils;

import com.lanvitor.android.sdk.pureshare.open.model.MiniProgramData;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniProgramPropsParser {

    public static MiniProgramData safeParse(String dataJson) {
        MiniProgramData miniProgramData = new MiniProgramData();
        if (!TextUtils.isEmpty(dataJson)) {
            try {
                JSONObject data = new JSONObject(dataJson);
                // 字段可能是整数也可能是布尔值
                miniProgramData.entranceOpenFlag = data.optInt("entranceOpenFlag", 0);
                // optInt gives the fallback 0 for a boolean value, so a 0 here triggers a second
                // read as a boolean. True becomes 1, false or absent stays 0, and a number such as
                // 2 is kept as is.
                if (miniProgramData.entranceOpenFlag == 0) {
                    miniProgramData.entranceOpenFlag = data.optBoolean("entranceOpenFlag", false)
                            ? 1
                            : 0;
                }

                miniProgramData.miniProgramBindState = data.optInt("miniProgramBindState", 0);
                if (miniProgramData.miniProgramBindState == 0) {
                    miniProgramData.miniProgramBindState = data.optBoolean("miniProgramBindState", false)
                            ? 1
                            : 0;
                }

                // A missing string field comes back from optString as an empty string, not null.
                miniProgramData.miniTitle = data.optString("miniTitle");
                miniProgramData.miniDesc = data.optString("miniDesc");
                miniProgramData.miniURLString = data.optString("miniURLString");
                miniProgramData.path = data.optString("path");
                miniProgramData.userName = data.optString("userName");
                miniProgramData.hdImageURLString = data.optString("hdImageURLString");
                miniProgramData.miniProgramTest = data.optBoolean("miniProgramTest", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return miniProgramData;
    }
}
