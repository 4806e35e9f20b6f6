package com.lanvitor.watchdog.service.data;

import com.lanvitor.watchdog.service.constant.PluginType;

/**
 * One plugin as the plugin server lists it (GET plugin/getPlugins); server plugins are H5 plugins
 * and are all listed under the H5Util group.
 */
public class DynamicPluginDTO {

    public String name;
    public String desc;
    public String author;
    public String version;
    public String icon;
    public String protocol;

    /**
     * Every server plugin is listed under H5Util. The icon is passed on as the server's string.
     */
    public PluginInfo mapping() {
        return new PluginInfo(name, PluginType.H5Util, desc, author, version, icon, protocol);
    }
}
