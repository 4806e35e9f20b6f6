/*
 * Serializable point record. A Gson instance that requires @Expose writes only the timestamp,
 * element, parent element, page, x and y, and skips the view, user, session, count and axis
 * fields.
 */
package com.lanvitor.android.sdk.heatmap.lib.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SendInfoModel implements Serializable {
    @Expose
    public long timestamp;
    @Expose
    public String elementId;
    @Expose
    public String elementPId;
    @Expose
    public String pageId;
    public String viewResourceID;
    public String viewLocalUUID;
    public String viewParentLocalUUID;
    public String UserID;
    public String SessionID;
    @Expose
    public float x;
    @Expose
    public float y;
    public int samePointCount;
    public String xAxis;
    public String yAxis;
}
