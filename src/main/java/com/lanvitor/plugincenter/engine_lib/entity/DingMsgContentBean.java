package com.lanvitor.plugincenter.engine_lib.entity;

/**
 * The markdown message of a work notice.
 */
public class DingMsgContentBean {

    private String title;
    private String text;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }
}
