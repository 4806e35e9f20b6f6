package com.lanvitor.plugincenter.engine_lib.callback;

import java.util.List;

public interface IUploadCallback {

    /**
     * The uploaded files' URLs, in the order of the local list.
     */
    void onUploadSuccess(List<String> urlList);

    void onUploadFailed(String errorCode, String errorMsg);
}
