package com.lanvitor.fengche.lib.base;

import com.lanvitor.fengche.lib.base.interfaces.base.BaseLibInit;
import com.lanvitor.fengche.lib.base.model.ExtraAppInfo;

/**
 * Holds what the host hands the base library: its ExtraAppInfo and its BaseLibInit. The host
 * registers the info in GlobalPool under BaseLibConstant.EXTRA_APP_INFO, but GlobalPool's groups
 * hand nothing back yet, so sAppInfo is set by the holder of the info.
 */
public class BaseLibAppParamsProxy {

    public static ExtraAppInfo sAppInfo;

    public static BaseLibInit sInit;

    public static void init(BaseLibInit init) {
        sInit = init;
    }
}
