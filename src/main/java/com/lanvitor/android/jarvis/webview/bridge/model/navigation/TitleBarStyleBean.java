package com.lanvitor.android.jarvis.webview.bridge.model.navigation;

import java.util.Map;

/**
 * A style the page merges over the whole navigation config (backgroundColor, centerMode, ...).
 */
public class TitleBarStyleBean {

    private String backgroundColor;
    /**
     * Left as a raw map to merge over the config's centerMode.
     */
    private Map<String, Object> centerMode;
}
