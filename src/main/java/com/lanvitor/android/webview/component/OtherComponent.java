package com.lanvitor.android.webview.component;

import com.lanvitor.android.webview.Tower;
import com.lanvitor.android.webview.bean.ResultGPSItem;

/**
 * 其他功能的组件
 */
public interface OtherComponent extends IComponent {

    /**
     * 获取 GPS 功能
     */
    void getGPS(Tower<Void, ResultGPSItem> tower);

}
