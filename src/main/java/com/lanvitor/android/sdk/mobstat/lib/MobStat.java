/*
 * Static entry point for collecting statistics, where every call goes to one shared UploadAgent
 * held in a static field. User id, tag, platform and open pages are therefore process-wide state.
 * Page timing works in pairs: a start and an end with the same page id. uploadData flushes pages
 * that were started but never ended. The init and hasInit methods do nothing and exist only for
 * older callers.
 */
package com.lanvitor.android.sdk.mobstat.lib;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 用于进行数据的收集
 */
public class MobStat {

    public static final int PAGE_TYPE_ANDROID = 1;
    public static final int PAGE_TYPE_IOS = 2;
    public static final int PAGE_TYPE_RN = 3;
    public static final int PAGE_TYPE_H5 = 4;

    /**
     * Created when the class loads, so no init call is needed before use.
     */
    private static StatAgent sAgent = new UploadAgent();


    public static void setUserId(int userId) {
        sAgent.setUserId(userId);
    }

    public static void setUserTag(String userTag) {
        sAgent.setUserTag(userTag);
    }

    public static void setPlatform(String platform) {
        sAgent.setPlatform(platform);
    }

    /**
     * Uses the context's class name as page id, so onPause must come from the same class to close
     * the page.
     */
    public static void onResume(Context context) {
        onPageStart(context.getClass().getName(), PAGE_TYPE_ANDROID);
    }

    public static void onPause(Context context) {
        onPageEnd(context.getClass().getName(), PAGE_TYPE_ANDROID);
    }

    public static void onPageStart(String pageId, int pageType) {
        sAgent.onPageStart(pageId, pageType);
    }

    public static void onPageEnd(String pageId, int pageType) {
        sAgent.onPageEnd(pageId, pageType);
    }

    public static void onEvent(String eventId) {
        sAgent.onEvent(eventId, null);
    }

    public static void onEvent(String eventId, Map<String, String> eventAttributes) {
        sAgent.onEvent(eventId, eventAttributes);
    }

    /**
     * Parses a JSON object into string pairs with Gson; a null string gives null attributes, which
     * the agent then leaves out.
     */
    public static void onEvent(String eventId, String eventAttributes) {
        sAgent.onEvent(eventId, (Map<String, String>)
                new Gson().fromJson(eventAttributes, new TypeToken<Map<String, String>>() {
                }.getType()));
    }

    /**
     * Any status other than "begin" or "end", including null, is ignored.
     */
    public static void onTrackPage(String pageId, int pageType, String status) {
        if ("begin".equals(status)) {
            onPageStart(pageId, pageType);
        } else if ("end".equals(status)) {
            onPageEnd(pageId, pageType);
        }
    }

    public static void uploadData() {
        sAgent.uploadData();
    }

    /**
     * 由于不需要初始化方法 该类即可使用 因此以下方法已无意义，仅用于兼容旧版本
     *
     * @return 永远返回true
     */
    @Deprecated
    public static boolean hasInit() {
        return true;
    }

    @Deprecated
    public static void init(Context context) {
    }

    @Deprecated
    public static void init(Context context, int userId) {
    }

    @Deprecated
    public static void init(Context context, boolean uploadOnExit) {
    }
}
