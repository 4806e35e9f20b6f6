/*
 * Outgoing batch whose list a holds the SendInfoModel entries; l and v start with fixed defaults,
 * and s and u start empty.
 */
package com.lanvitor.android.sdk.heatmap.lib.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

// Field names are the serialized JSON keys
public class HeatMapSendModel {
    @Expose
    public String s = "";
    @Expose
    public String l = "10002";
    @Expose
    public String u = "";
    @Expose
    public String v = "1";
    @Expose
    public List<SendInfoModel> a = new ArrayList<>();
}
