/*
 * Turns page and event calls into packets handed to UploadManager. User id, tag and platform are
 * kept in fields and stamped onto each event. Pages are held in PageTrack between start and end,
 * and a page is submitted as soon as it ends. uploadData submits the pages still open.
 */
package com.lanvitor.android.sdk.mobstat.lib;

import com.lanvitor.android.sdk.clocksync.ClockSync;
import com.lanvitor.android.sdk.dataupload.upload.UploadManager;
import com.lanvitor.android.sdk.mobstat.lib.entry.EventEntry;
import com.lanvitor.android.sdk.mobstat.lib.entry.PageEntry;
import com.lanvitor.android.sdk.mobstat.lib.entry.PageTrack;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用于进行个性化的操作
 */
class UploadAgent implements StatAgent {

    private int mUserId;

    private String mUserTag;

    private String mPlatform;

    private PageTrack mPageTrack = new PageTrack();

    @Override
    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    @Override
    public void setUserTag(String userTag) {
        this.mUserTag = userTag;
    }

    @Override
    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    @Override
    public void onPageStart(String pageId, int pageType) {
        PageEntry pageEntry = new PageEntry();
        long currentTimeMillis = ClockSync.currentTimeMillis();
        pageEntry.setEnterTime(currentTimeMillis);
        // -1 marks a page that has not ended; it stays so if the page is flushed by uploadData
        // instead of being closed.
        pageEntry.setDuration(-1);
        pageEntry.setPageID(pageId);
        pageEntry.setPageType(pageType);
        mPageTrack.pageStart(pageEntry);
    }

    @Override
    public void onPageEnd(String pageId, int pageType) {
        // Null when the page was never started, already ended or already flushed, and then nothing
        // is submitted.
        PageEntry result = mPageTrack.pageEnd(pageId);
        if (result != null) {
            result.setPageType(pageType);
            UploadManager.submit(result);
        }
    }

    @Override
    public void onEvent(String eventId, Map<String, String> eventAttributes) {
        EventEntry eventEntry = new EventEntry();
        eventEntry.setEventId(eventId);
        eventEntry.setPlatform(mPlatform);
        // Null or empty attributes leave the attribute field unset rather than storing an empty
        // JSON object.
        if (eventAttributes != null && eventAttributes.size() > 0) {
            eventEntry.setAttributes(new JSONObject(eventAttributes).toString());
        }
        eventEntry.setTimestamp(ClockSync.currentTimeMillis());
        eventEntry.setUserId(mUserId);
        eventEntry.setUserTag(mUserTag);
        UploadManager.submit(eventEntry);
    }

    @Override
    public void uploadData() {
        List<PageEntry> list = mPageTrack.getRemainedPages();
        if (list != null && list.size() > 0) {
            UploadManager.submitList(list, PageEntry.class);
        }
    }
}
