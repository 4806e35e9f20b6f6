package com.lanvitor.watchdog.service.data;

/**
 * What the menu and the detail screen show of a plugin: its name, the group (type) it is listed
 * under, who wrote it, its icon (a URL or a drawable id) and, for an H5 plugin, the protocol that
 * Router opens.
 */
public class PluginInfo {

    private String pluginName;
    private String type;
    private String desc;
    private String author;
    private String version;
    /**
     * An Object because it holds either a URL string or a drawable id. Readers must check which
     * one it is.
     */
    private Object icon;
    private String protocol;

    public PluginInfo(String pluginName, String type, String desc, String author, String version,
                      Object icon, String protocol) {
        this.pluginName = pluginName;
        this.type = type;
        this.desc = desc;
        this.author = author;
        this.version = version;
        this.icon = icon;
        this.protocol = protocol;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public String getAuthor() {
        return author;
    }

    public String getVersion() {
        return version;
    }

    public Object getIcon() {
        return icon;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * Each setter returns the builder for chaining. Fields that are never set stay null in the
     * built PluginInfo, with no check.
     */
    public static class Builder {
        private String pluginName;
        private String type;
        private String desc;
        private String author;
        private String version;
        private Object icon;
        private String protocol;

        public Builder pluginName(String pluginName) {
            this.pluginName = pluginName;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder desc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder author(String author) {
            this.author = author;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder icon(Object icon) {
            this.icon = icon;
            return this;
        }

        public Builder protocol(String protocol) {
            this.protocol = protocol;
            return this;
        }

        public PluginInfo build() {
            return new PluginInfo(pluginName, type, desc, author, version, icon, protocol);
        }
    }
}
