/*
 * Serializable result that the image browser sends back: one mutable int that identifies which
 * action the user tapped. ImageComponent uses it as the result type of the browse Tower.
 */
package com.lanvitor.android.webview.bean;

import java.io.Serializable;

/**
 * 图片浏览器返回参数
 */
public class ResultBrowseImageItem implements Serializable {

    /**
     * 用户点击的哪个事件
     */
    private int actionIndex;

    public ResultBrowseImageItem(int actionIndex) {
        this.actionIndex = actionIndex;
    }

    public int getActionIndex() {
        return actionIndex;
    }

    public void setActionIndex(int actionIndex) {
        this.actionIndex = actionIndex;
    }

}
