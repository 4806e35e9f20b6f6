/*
 * Routes named page events and module routes to per-feature handlers. dispatch offers an event to
 * the UI, image, share, dialog and other handlers in that order and stops at the first one that
 * claims it. dispatchDefaultModuleHandler sends a route only to the module handler. Each handler
 * is created lazily on first use with whatever component is set at that moment, so component
 * setters must run before the first dispatch.
 */
package com.lanvitor.android.webview.component.handler;

import com.lanvitor.android.webview.Tower;
import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.component.DialogComponent;
import com.lanvitor.android.webview.component.ImageComponent;
import com.lanvitor.android.webview.component.OtherComponent;
import com.lanvitor.android.webview.component.ShareComponent;
import com.lanvitor.android.webview.component.UIComponent;

import java.util.Map;

public class EventDispatcher {

    // 涉及的所有组件
    private UIComponent mUIComponent;
    private ImageComponent mImageComponent;
    private ShareComponent mShareComponent;
    private OtherComponent mOtherComponent;
    private DialogComponent mDialogComponent;

    // 用于实际消息处理的 handler
    private UIHandler mUIHandler;
    private ModuleHandler mModuleHandler;
    private Handler mImageHandler;
    private Handler mShareHandler;
    private Handler mDialogHandler;
    private Handler mOtherHandler;

    private TowerFragment mTowerFragment;

    public EventDispatcher(TowerFragment towerFragment) {
        this.mTowerFragment = towerFragment;
    }

    /**
     * Order matters: an event claimed by an earlier handler never reaches a later one. Returns
     * false when no handler claims the event, for example when the matching handler was built with
     * a null component, which ImageHandler declines.
     */
    public boolean dispatch(String action) {
        if (getUIHandler().interceptEvent(action)) {
            return true;
        } else if (getImageHandler().interceptEvent(action)) {
            return true;
        } else if (getShareHandler().interceptEvent(action)) {
            return true;
        } else if (getDialogHandler().interceptEvent(action)) {
            return true;
        } else if (getOtherHandler().interceptEvent(action)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the module handler's answer directly; false covers both an unknown action and a
     * route without "://".
     */
    public boolean dispatchDefaultModuleHandler(String route, Tower<Map, Object> tower) {
        if (getModuleHandler().interceptEvent(route, tower)) {
            return true;
        }
        return false;
    }

    public void setDialogComponent(DialogComponent component) {
        this.mDialogComponent = component;
    }

    public void setImageComponent(ImageComponent component) {
        this.mImageComponent = component;
    }

    public void setOtherComponent(OtherComponent component) {
        this.mOtherComponent = component;
    }

    public void setShareComponent(ShareComponent component) {
        this.mShareComponent = component;
    }

    /**
     * Creates the UI handler here if none exists yet. A handler created earlier keeps the
     * component it was built with, so a later call only changes what getUIComponent returns.
     */
    public void setUIComponent(UIComponent component) {
        this.mUIComponent = component;
        if (mUIHandler == null) {
            mUIHandler = new UIHandler(mTowerFragment, mUIComponent);
        }
    }

    public UIComponent getUIComponent() {
        return mUIComponent;
    }

    private Handler getUIHandler() {
        if (mUIHandler == null) {
            mUIHandler = new UIHandler(mTowerFragment, mUIComponent);
        }
        return mUIHandler;
    }

    private ModuleHandler getModuleHandler() {
        if (mModuleHandler == null) {
            mModuleHandler = new ModuleHandler(mTowerFragment);
        }
        return mModuleHandler;
    }

    /**
     * Built on first call with the current image component. If that component was null, the
     * handler keeps declining image events even after setImageComponent is called later.
     */
    private Handler getImageHandler() {
        if (mImageHandler == null) {
            mImageHandler = new ImageHandler(mTowerFragment, mImageComponent);
        }
        return mImageHandler;
    }

    private Handler getShareHandler() {
        if (mShareHandler == null) {
            mShareHandler = new ShareHandler(mTowerFragment, mShareComponent);
        }
        return mShareHandler;
    }

    private Handler getDialogHandler() {
        if (mDialogHandler == null) {
            mDialogHandler = new DialogHandler(mTowerFragment, mDialogComponent);
        }
        return mDialogHandler;
    }

    private Handler getOtherHandler() {
        if (mOtherHandler == null) {
            mOtherHandler = new OtherHandler(mTowerFragment, mOtherComponent);
        }
        return mOtherHandler;
    }

}
