/*
 * Persists a list of TypeEntity objects in a private SharedPreferences file as one Gson JSON array
 * string under a single key, and reads it back; each save replaces the whole stored list.
 */
package com.lanvitor.sysmsglib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanvitor.sysmsglib.entity.TypeEntity;

import java.util.Arrays;
import java.util.List;

public class SPUtil {
    //sp name
    private static final String SP_NAME = "imuilib_data";
    //key
    private static final String KEY_SYS_MSG = "imuilib_sys_msg";

    /**
     * 设置最近消息列表
     *
     * @param context context
     * @param msgList msgList
     * @return if success
     */
    public static boolean setRecentMsgList(Context context, List<TypeEntity> msgList) {
        if (context == null) {
            return false;
        }
        // msgList must not be null; an empty list is stored as an empty JSON array, which later
        // reads back as an empty list rather than null. commit writes synchronously and its
        // success flag is returned.
        SharedPreferences.Editor edit =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        edit.putString(KEY_SYS_MSG, new Gson().toJson(msgList.toArray(new TypeEntity[msgList.size()])));
        return edit.commit();
    }


    /**
     * 获取最近消息列表
     *
     * @param context context
     * @return msgList
     */
    public static List<TypeEntity> getRecentMsgList(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String json = sp.getString(KEY_SYS_MSG, "");
        // A missing key and a stored empty string both give null here, the same as a null context.
        if (json.equals("")) {
            return null;
        }
        // Arrays.asList wraps the parsed array in a fixed-size list, so callers cannot add or
        // remove entries.
        return Arrays.asList(new Gson().fromJson(json, TypeEntity[].class));
    }
}
