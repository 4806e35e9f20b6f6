package com.lanvitor.fengche.lib.base;

import com.lanvitor.android.utils.GlobalPool;
import com.lanvitor.fengche.lib.base.common.BaseLibConstant;
import com.lanvitor.fengche.lib.base.interfaces.base.BaseLibInit;
import com.lanvitor.fengche.lib.base.model.ExtraAppInfo;

/**
 * Holds what the host hands the base library: its ExtraAppInfo, registered in GlobalPool under
 * BaseLibConstant.EXTRA_APP_INFO before init, and its BaseLibInit.
 */
public class BaseLibAppParamsProxy {

    public static ExtraAppInfo sAppInfo;

    public static BaseLibInit sInit;

    /**
     * Takes the app info from the host's GlobalPool factory, so it must be registered first.
     */
    public static void init(BaseLibInit init) {
        sInit = init;
        sAppInfo = GlobalPool.group(BaseLibConstant.EXTRA_APP_INFO).get();
    }
}
