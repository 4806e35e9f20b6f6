package com.lanvitor.android.sdk.heatmap.lib;

import android.view.MotionEvent;

import java.util.List;

/**
 * 手势的一些操作类接口，主要用于内部使用
 */

interface IOptionEvent {

    /**
     * 新增Event
     * @param event Event实体类
     */
    public void addStoreEvent(MotionEvent event);

    /**
     * 恢复Event
     * @return 返回工作中的Event的List
     */
    public List<MotionEvent> restoreEvent();

    /**
     * Event 保存开始
     * @param event 开始点击的第一个Event
     */
    public void startStoreEvent(MotionEvent event);

    /**
     * Event 保存结束
     * @param event  结束点击的第一个Event
     */
    public void endStoreEvent(MotionEvent event);


    /**
     * 去掉保持的Event版本引用
     */
    public void removeRef();
}
