package com.lanvitor.sysmsglib.entity;

/**
 * A message type with its unread count and latest message, as the recent list shows it. A type
 * with a link opens that link; one without opens its message list.
 */
public final class TypeEntity {
    public String code;
    public String name;
    public String icon;
    public String link;
    /**
     * The recent list counts a negative value as zero in the badge total.
     */
    public int unReadCount;
    public LatestMessage latestMessage;

    public static final class LatestMessage {
        public String content;
        public String timeDisplay;
    }
}
