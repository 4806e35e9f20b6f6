/*
 * Contract that MobStat forwards every call to, so recording and upload behaviour can change
 * without touching callers.
 */
package com.lanvitor.android.sdk.mobstat.lib;

import java.util.Map;

/**
 * 用于进行个性化的操作
 */
interface StatAgent {

    void setUserId(int userId);

    void setUserTag(String userTag);

    void setPlatform(String platform);

    void onPageStart(String pageId, int pageType);

    void onPageEnd(String pageId, int pageType);

    void onEvent(String eventId, Map<String, String> eventAttributes);

    void uploadData();

}
