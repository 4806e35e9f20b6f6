package com.lanvitor.plugincenter.engine_lib.entity;

/**
 * The message centre's answer to a work notice: what each channel (here DingTalk) said.
 */
public class NoticeResponseData {

    /**
     * Null when the answer carries no dingding entry.
     */
    private DingTalkBean dingding;

    public DingTalkBean getDingding() {
        return dingding;
    }
}
