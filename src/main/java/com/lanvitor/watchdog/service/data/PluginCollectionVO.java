/*
 * Holds one category label together with the plugins in that category, and the plugins field
 * starts as an empty list.
 */
package com.lanvitor.watchdog.service.data;

import com.lanvitor.watchdog.service.helper.Plugin;

import java.util.ArrayList;

/**
 * 插件列表按分类拆分，每个type下面为对应的插件列表
 */
public class PluginCollectionVO {

    public String type;

    public ArrayList<Plugin> plugins = new ArrayList<>();
}
