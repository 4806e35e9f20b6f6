package com.lanvitor.plugincenter.engine_lib.entity;

public class DingTalkResponse {

    /**
     * Null when the answer has no result entry.
     */
    private DingTalkResultBean result;

    public DingTalkResultBean getResult() {
        return result;
    }
}
