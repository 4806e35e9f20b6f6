package com.lanvitor.android.webview.component;

import com.lanvitor.android.webview.Tower;

import java.util.Map;

/**
 * 页面跳转的组件
 */
public interface ActivityComponent extends IComponent {

    /**
     * 统一的打开页面的接口，可以 android 自行解析， native 只需要知道路由即可
     */
    void onOpenActivity(String action, Tower<Map, Object> tower);

    /**
     * 统一的后台服务接口，可以 android 自行解析， native 只需要知道路由即可
     */
    void onOpenService(String action, Tower<Map, Object> tower);

    /**
     * Lets the host supply the Activity class used when a new web page must be opened.
     */
    Class<?> getNewWebViewActivityClass();

}
