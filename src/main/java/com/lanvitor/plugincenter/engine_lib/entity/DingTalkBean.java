package com.lanvitor.plugincenter.engine_lib.entity;

public class DingTalkBean {

    /**
     * Null when the answer has no response entry; check before getResult.
     */
    private DingTalkResponse response;

    public DingTalkResponse getResponse() {
        return response;
    }
}
