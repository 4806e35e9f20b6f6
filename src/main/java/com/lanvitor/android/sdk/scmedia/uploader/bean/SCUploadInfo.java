package com.lanvitor.android.sdk.scmedia.uploader.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One upload as kept across restarts: the file, how it is compressed and cut, and each piece's
 * compressed file and address.
 */
public class SCUploadInfo {
    public String key;
    public String filePath;
    public String compressPath;
    public String tempFilePath;
    public int compressLevel;
    public boolean section;
    public int status;
    public int progress;
    public int errorCode;
    public String errorMsg;
    public long time;
    public String videoName;
    /**
     * Starts empty rather than null, so pieces can be added without a check.
     */
    public List<SliceInfo> sliceInfos = new ArrayList<>();

    public static class SliceInfo {
        public String name;
        public String startTime;
        public String endTime;
        public String compressUrl;
        public String remoteUrl;
    }
}
