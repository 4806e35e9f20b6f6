/*
 * Wraps a PluginInfo so it can act as a plugin: getPlugininfo returns the stored info, while the
 * create, destroy and click callbacks do nothing.
 */
package com.lanvitor.watchdog.service.helper;

import android.content.Context;

import com.lanvitor.watchdog.service.data.PluginInfo;

/**
 * 只携带插件信息、没有自身逻辑的插件
 */
public class EmptyPlugin extends H5Plugin{


    private PluginInfo mPluginInfo;

    public EmptyPlugin(PluginInfo pluginInfo) {
        mPluginInfo = pluginInfo;
    }

    @Override
    public PluginInfo getPlugininfo() {
        return mPluginInfo;
    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onDestroy() {

    }
}
