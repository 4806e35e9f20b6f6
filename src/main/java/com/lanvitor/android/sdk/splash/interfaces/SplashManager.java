package com.lanvitor.android.sdk.splash.interfaces;

import android.content.Context;

/**
 * 闪屏页管理接口
 *
 */
public interface SplashManager {
    /**
     * 闪屏界面结束事件
     *
     * @param context 上下文
     */
    void onSplashScreenFinish(Context context);

    /**
     * 闪屏界面跳转事件
     *
     * @param context  context
     * @param jumpLink the jump link
     */
    void onSplashScreenJump(Context context, String jumpLink);
}
