/*
 * DataPacket subclass that carries one point for upload; the copying constructor takes only the
 * timestamp, element, parent element, page, x and y from a SendInfoModel.
 */
package com.lanvitor.android.sdk.heatmap.lib.model;

import com.lanvitor.android.sdk.dataupload.collect.DataPacket;

public class HeatMapUploadModel extends DataPacket {
    public long timestamp;
    public String elementId;
    public String elementPId;
    public String pageId;
    public float x;
    public float y;

    public HeatMapUploadModel() {}

    public HeatMapUploadModel(SendInfoModel sendInfoModel) {
        this.timestamp = sendInfoModel.timestamp;
        this.elementId = sendInfoModel.elementId;
        this.elementPId = sendInfoModel.elementPId;
        this.pageId = sendInfoModel.pageId;
        this.x = sendInfoModel.x;
        this.y = sendInfoModel.y;
    }
}
