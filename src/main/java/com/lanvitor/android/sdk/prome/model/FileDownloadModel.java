package com.lanvitor.android.sdk.prome.model;

import java.io.File;

/**
 * State of one package download, saved beside the file so that a download can resume. status: 0 new,
 * 1 downloading, 2 done. The package is downloaded to fileName + ".temp" and renamed to fileName when done.
 */
public class FileDownloadModel {
    private String url;
    private String fileName;
    private String path;
    private long soFar;
    private long total;
    private int status;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSoFar() {
        return soFar;
    }

    /**
     * Bytes already written to the temp file; a resumed download continues from here.
     */
    public void setSoFar(long soFar) {
        this.soFar = soFar;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * With path "/cache/prome" and fileName "ab.apk", this gives "/cache/prome/ab.apk". The temp
     * file is then "ab.apk.temp" and the info file "ab.apk.info". All three files share one
     * folder.
     */
    public String getTargetFilePath() {
        return path + File.separator + fileName;
    }

    public String getTempFilePath() {
        return getTargetFilePath() + ".temp";
    }

    public String getInfoFilePath() {
        return getTargetFilePath() + ".info";
    }
}
