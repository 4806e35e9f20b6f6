package com.lanvitor.android.jarvis.webview.bridge.model;

import java.util.Map;

/**
 * A route the page opens: a protocol, or a module and selector, with its data.
 */
public class ProtocolItem {

    /**
     * A route is named either by protocol or by moduleName with moduleSelector. This class does
     * not check that either is set.
     */
    private String protocol;
    /**
     * data is the route's argument map and stays null unless set.
     */
    private Map<String, Object> data;
    private String moduleName;
    private String moduleSelector;

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleSelector() {
        return moduleSelector;
    }

    public void setModuleSelector(String moduleSelector) {
        this.moduleSelector = moduleSelector;
    }
}
