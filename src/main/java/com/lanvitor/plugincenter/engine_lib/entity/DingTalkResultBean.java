package com.lanvitor.plugincenter.engine_lib.entity;

public class DingTalkResultBean {

    /**
     * A missing field stays false, so an absent result reads as failure.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
