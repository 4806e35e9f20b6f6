/*
 * Holds one timestamp, taken from the constructor argument or left at zero.
 */
package com.lanvitor.android.sdk.heatmap.lib.model;

public class MarkInfoModel {
    public long timestamp;

    public MarkInfoModel() {
    }

    public MarkInfoModel(long currentTimeMillis) {
        this.timestamp = currentTimeMillis;
    }
}
