package com.lanvitor.android.jarvis.webview.connectors;

import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarButton;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarCenter;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarIndexBean;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarStyleBean;

import java.util.Map;

/**
 * What the bridges and the container change on the navigation bar.
 */
public interface NavigationInstruction {

    void updateButtons(TitleBarButton bean);

    void deleteButton(TitleBarIndexBean bean);

    /**
     * The same removal as the bean form, given side and index directly.
     */
    void deleteButton(String mode, String pos);

    void changeTitleStyle(TitleBarStyleBean bean);

    void changeTitle(TitleBarCenter bean);

    void pageStart();

    void pageFinish();

    void pageError();

    /**
     * The page's load progress as the page callback reports it.
     */
    void pageProgress(int progress);

    /**
     * A raw map merged over the navigation config.
     */
    void updateNavigationConfig(Map object);
}
