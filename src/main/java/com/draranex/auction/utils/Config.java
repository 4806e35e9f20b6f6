/*
 * Compile-time switches and constants for streaming: debug and beauty-filter flags, the encoding
 * screen rotation and level, the hint shown when the encoding orientation changes, and the Intent
 * extra key under which stream settings travel as a JSON string.
 */
package com.draranex.auction.utils;

import android.view.Surface;

public class Config {
    /** 调试开关 **/
    public static final boolean DEBUG_MODE                      = false;
    /** 美颜滤镜开关 **/
    public static final boolean FILTER_ENABLED                  = false;
    /** 屏幕旋转角度，参照Surface.ROTATION_xxx参数 **/
    public static final int SCREEN_ORIENTATION                  = Surface.ROTATION_90;

    /** 编码级别 **/
    public static final int ENCODING_LEVEL = 1;

    /** 编码方向改变后的提示文字 **/
    public static final String HINT_ENCODING_ORIENTATION_CHANGED    = "Encoding orientation had been changed. Stop streaming first and restart streaming will take effect";

    /** 传递推流配置参数的Intent extra键名 **/
    public static final String EXTRA_KEY_STREAM_JSON                = "stream_json_str";
}
