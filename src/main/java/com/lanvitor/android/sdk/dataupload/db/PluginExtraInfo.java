package com.lanvitor.android.sdk.dataupload.db;

/**
 * What is kept about a plugin between runs: when its records were last uploaded, and how many.
 */
public class PluginExtraInfo {

    /**
     * lastUploadTime is wall-clock milliseconds. lastUploadCount is the number of records in that
     * one upload.
     */
    public long lastUploadTime;
    public int lastUploadCount;
}
