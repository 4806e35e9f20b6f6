/*
 * A capture area and delay as public boxed fields, so each may be null when not supplied.
 */
package com.lanvitor.android.jarvis.webview.bridge.model;

/**
 * 网页截图数据模型
 */

public final class WebImageCaptureItem {
    public Float x;
    public Float y;
    public Float width;
    public Float height;
    public Integer delay;
}
