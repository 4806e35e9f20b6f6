package com.lanvitor.android.jarvis.rn.bundle.manager.callback;

import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNBundle;

import java.util.List;

/**
 * The result of a second-update check: which bundles the server has that are not on the device.
 */
public interface CheckUpdateCallback {
    /**
     * unReadyBundles lists what the server has and the device lacks; the other values describe
     * that update.
     */
    void onChecked(boolean checkResult, String checkDescription, boolean forceUpdate, int updateCategory, List<RNBundle> unReadyBundles);
}
