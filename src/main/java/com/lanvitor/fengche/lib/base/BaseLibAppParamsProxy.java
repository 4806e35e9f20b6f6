package com.lanvitor.fengche.lib.base;

import com.lanvitor.fengche.lib.base.interfaces.base.BaseLibInit;
import com.lanvitor.fengche.lib.base.model.ExtraAppInfo;

/**
 * Holds what the host hands the base library: its ExtraAppInfo (the host registers it in
 * GlobalPool under BaseLibConstant.EXTRA_APP_INFO) and its BaseLibInit.
 */
public class BaseLibAppParamsProxy {

    public static ExtraAppInfo sAppInfo;

    public static BaseLibInit sInit;

    public static void init(BaseLibInit init) {
        sInit = init;
    }
}
