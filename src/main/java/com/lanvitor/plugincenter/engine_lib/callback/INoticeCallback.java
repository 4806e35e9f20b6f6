package com.lanvitor.plugincenter.engine_lib.callback;

public interface INoticeCallback {

    void onNoticeSuccess();

    void onNoticeFailed(String errorCode, String errorMsg);
}
