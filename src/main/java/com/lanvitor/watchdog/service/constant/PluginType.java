/*
 * Groups the plugin category labels as string constants, and source-only retention keeps the
 * annotation out of compiled classes.
 */
package com.lanvitor.watchdog.service.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 插件类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PluginType {

    String H5Util = "自定义工具";
    String DebugUtil = "调试工具";
    String TestUtil = "测试工具";
}
