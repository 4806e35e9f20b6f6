package com.lanvitor.sysmsglib.entity;

import java.io.Serializable;

/**
 * One message of a list as the message centre sends it. Two entities with the same messageId are
 * the same message, so a refreshed list finds what was cached for it.
 */
public final class MsgEntity implements Serializable {
    public Long messageId;
    public String userId;
    public String traceId;
    public String timeDisplay;
    public boolean isClick;
    public CardEntity cardDef;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An entity without messageId equals only itself, so two id-less messages never merge.
        if (!(o instanceof MsgEntity) || messageId == null) return false;
        return messageId.equals(((MsgEntity) o).messageId);
    }

    @Override
    public int hashCode() {
        // Id-less entities all hash to 0, which stays consistent with equals.
        return messageId == null ? 0 : messageId.hashCode();
    }
}
