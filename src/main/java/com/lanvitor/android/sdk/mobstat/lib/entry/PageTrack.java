/*
 * Keeps the pages currently open in a map keyed by page id and guarded by the map's own lock. A
 * start stores the entry. An end removes it and builds a new entry with the elapsed time.
 * getRemainedPages drains whatever was never ended.
 */
package com.lanvitor.android.sdk.mobstat.lib.entry;

import android.text.TextUtils;

import com.lanvitor.android.sdk.clocksync.ClockSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageTrack {

    private final Map<String, PageEntry> listenedPages = new HashMap<>();

    public void pageStart(PageEntry pageEntry) {
        // Empty ids are ignored; a repeated id replaces the earlier entry, so only the latest
        // start is timed.
        if (!TextUtils.isEmpty(pageEntry.getPageID())) {
            synchronized (listenedPages) {
                listenedPages.put(pageEntry.getPageID(), pageEntry);
            }
        }
    }

    public PageEntry pageEnd(String pageId) {
        if (TextUtils.isEmpty(pageId)) {
            return null;
        }
        PageEntry entry;
        synchronized (listenedPages) {
            entry = listenedPages.remove(pageId);
            if (entry == null) {
                return null;
            }
        }
        PageEntry result = new PageEntry();
        long currentTimeMillis = ClockSync.currentTimeMillis();
        // Example: entered at 1000 and ended at 4000 gives duration 3000, with enterTime set to
        // 4000, the end moment.
        result.setDuration(currentTimeMillis - entry.getEnterTime());
        result.setEnterTime(currentTimeMillis);
        result.setPageID(pageId);
        return result;
    }

    public List<PageEntry> getRemainedPages() {
        if (listenedPages.size() <= 0) {
            return null;
        }
        synchronized (listenedPages) {
            List<PageEntry> list = new ArrayList<>(listenedPages.values());
            listenedPages.clear();
            return list;
        }
    }
}
