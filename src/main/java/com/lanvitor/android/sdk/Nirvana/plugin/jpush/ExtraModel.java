package com.lanvitor.android.sdk.Nirvana.plugin.jpush;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extras JSON the message centre puts on its pushes.
 */
public final class ExtraModel {
    private ExtraModel() {
    }

    /**
     * The message centre's id of the pushed message, or null when the extras carry none.
     */
    public static String getExtraMsgId(String extras) {
        // Null and empty extras return null without trying to parse.
        if (TextUtils.isEmpty(extras)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(extras);
            return json.has("messageId") ? json.getString("messageId") : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
