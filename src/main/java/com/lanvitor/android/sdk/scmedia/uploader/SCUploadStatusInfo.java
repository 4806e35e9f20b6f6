package com.lanvitor.android.sdk.scmedia.uploader;

import java.util.List;

/**
 * An upload's state as reported: status 1 running, 2 stopped by an error or cancel, 3 done;
 * progress in percent; the uploaded pieces' addresses.
 */
public class SCUploadStatusInfo {
    public String key;
    public String localUrl;
    public int status;
    public int progress;
    public int errorCode;
    public String errorMsg;
    public long time;
    public String videoName;
    public List<RemoteInfo> uploadUrls;

    public static class RemoteInfo {
        public long time;
        public String videoName;
        public String url;
    }
}
