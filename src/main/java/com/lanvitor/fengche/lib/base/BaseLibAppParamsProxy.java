package com.lanvitor.fengche.lib.base;

import com.lanvitor.android.utils.GlobalPool;
import com.lanvitor.fengche.lib.base.common.BaseLibConstant;
import com.lanvitor.fengche.lib.base.interfaces.base.BaseLibInit;
import com.lanvitor.fengche.lib.base.model.ExtraAppInfo;

/**
 * Holds what the host hands the base library: its BaseLibInit, and the ExtraAppInfo that the host
 * registered in GlobalPool under BaseLibConstant.EXTRA_APP_INFO before calling init.
 */
public class BaseLibAppParamsProxy {

    /**
     * Both fields stay null until init runs.
     */
    public static ExtraAppInfo sAppInfo;

    public static BaseLibInit sInit;

    public static void init(BaseLibInit init) {
        sInit = init;
        // Read once here; the fields are not refreshed after init.
        sAppInfo = GlobalPool.group(BaseLibConstant.EXTRA_APP_INFO).get();
    }
}
