package com.lanvitor.android.sdk.mobstat.lib.entry;

import com.lanvitor.android.sdk.dataupload.collect.DataPacket;

/**
 * One event: its id, attributes (a JSON object) and time, with the user and platform it came from.
 */
public class EventEntry extends DataPacket {

    private String eventId;
    private String platform;
    /**
     * Kept as JSON text; it is not parsed here.
     */
    private String attributes;
    private long timestamp;
    private int userId;
    private String userTag;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The unit is whatever the caller supplies; nothing here converts it.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }
}
