/*
 * One aggregated heat-map point for a page element, with coordinates and the cn count; convert
 * maps it onto a SendInfoModel for sending.
 */
package com.lanvitor.android.sdk.heatmap.lib.model;

public class HeatMapDataModel {
    public String pageId;
    public String elementId;
    public String elementPId;
    public float x;
    public float y;
    public int cn;

    @Override
    public String toString() {
        return "HeatMapDataModel{" +
                "pageId='" + pageId + '\'' +
                ", elementId='" + elementId + '\'' +
                ", elementPId='" + elementPId + '\'' +
                ", x=" + x +
                ", y=" + y +
                ", cn=" + cn +
                '}';
    }

    public SendInfoModel convert() {
        SendInfoModel model = new SendInfoModel();
        // cn becomes samePointCount; the timestamp, view, user, session and axis fields of the
        // result stay at their defaults.
        model.samePointCount = this.cn;
        model.x = this.x;
        model.y = this.y;
        model.pageId = this.pageId;
        model.elementId = this.elementId;
        model.elementPId = this.elementPId;
        return model;
    }
}
