/*
 * Data packet for one page visit: its id, type, a timestamp and a duration in milliseconds, where
 * the agent writes -1 for a page not yet ended.
 */
package com.lanvitor.android.sdk.mobstat.lib.entry;

import com.lanvitor.android.sdk.dataupload.collect.DataPacket;

public class PageEntry extends DataPacket {

    /**
     * Holds the start time for an open page, and the end time in the packet built when the page
     * ends.
     */
    private long enterTime;

    private String pageID;

    private long duration;

    private int pageType;

    public long getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    @Override
    public String toString() {
        // pageType is left out of this text.
        return "enterTime: " + enterTime + " pageId:" + pageID + " duration:" + duration;
    }
}
