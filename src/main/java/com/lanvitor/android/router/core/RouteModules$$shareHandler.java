package com.lanvitor.android.router.core;

import android.app.Activity;

import com.lanvitor.android.sdk.pureshare.open.ShareOpenRouter;

import java.util.List;
import java.util.Map;

/**
 * Generated module for shareHandler (the share panel), which the Tower web view's share event
 * routes to.
 */
class RouteModules$$shareHandler extends BaseModule {
    /**
     * Registers the single routed method "open". Its ParamInfo list must stay in the same order as
     * the casts in invoke below; adding, removing or moving a parameter means changing both
     * places.
     */
    protected void onAddMethods(List<MethodInfo> methods) {
        // Only __RouterId__ is declared with false as its last ParamInfo argument. Every other
        // entry is declared with true and is read from params by the same name.
        methods.add(new MethodInfo(this, ShareOpenRouter.class, false, void.class, "open", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false), new MethodInfo.ParamInfo("isTitleHidden", Boolean.class, true), new MethodInfo.ParamInfo("channels", List.class, true), new MethodInfo.ParamInfo("operations", List.class, true), new MethodInfo.ParamInfo("title", String.class, true), new MethodInfo.ParamInfo("content", String.class, true), new MethodInfo.ParamInfo("desc", String.class, true), new MethodInfo.ParamInfo("url", String.class, true), new MethodInfo.ParamInfo("shareURLString", String.class, true), new MethodInfo.ParamInfo("image", String.class, true), new MethodInfo.ParamInfo("thumbURLString", String.class, true), new MethodInfo.ParamInfo("shareImageURLString", String.class, true), new MethodInfo.ParamInfo("carId", String.class, true), new MethodInfo.ParamInfo("scene", String.class, true), new MethodInfo.ParamInfo("carSeriseModel", String.class, true), new MethodInfo.ParamInfo("carNum", Integer.class, true), new MethodInfo.ParamInfo("platform", String.class, true), new MethodInfo.ParamInfo("miniProgramProps", String.class, true), new MethodInfo.ParamInfo("prefix", String.class, true), new MethodInfo.ParamInfo("installmentParams", String.class, true), new MethodInfo.ParamInfo("extraData", String.class, true), new MethodInfo.ParamInfo("carType", String.class, true), new MethodInfo.ParamInfo("minSalePrice", String.class, true), new MethodInfo.ParamInfo("minInstallment", String.class, true), new MethodInfo.ParamInfo("attr", String.class, true), new MethodInfo.ParamInfo("isSyncChannel", Boolean.class, true), new MethodInfo.ParamInfo("control", String.class, true), new MethodInfo.ParamInfo("burySource", String.class, true), new MethodInfo.ParamInfo("dyStatusCode", Double.class, true), new MethodInfo.ParamInfo("jumpLink", String.class, true)}) {
            @SuppressWarnings("unchecked")
            public Object invoke(Map<String, Object> params) {
                // The activity is read from the null key, not from a named parameter. Arguments go
                // to openShareModule by position, so their order must match its signature. A key
                // missing from params is passed as null.
                ShareOpenRouter.openShareModule((Activity)params.get(null), (Integer)params.get("__RouterId__"), (Boolean)params.get("isTitleHidden"), (List<String>)params.get("channels"), (List<String>)params.get("operations"), (String)params.get("title"), (String)params.get("content"), (String)params.get("desc"), (String)params.get("url"), (String)params.get("shareURLString"), (String)params.get("image"), (String)params.get("thumbURLString"), (String)params.get("shareImageURLString"), (String)params.get("carId"), (String)params.get("scene"), (String)params.get("carSeriseModel"), (Integer)params.get("carNum"), (String)params.get("platform"), (String)params.get("miniProgramProps"), (String)params.get("prefix"), (String)params.get("installmentParams"), (String)params.get("extraData"), (String)params.get("carType"), (String)params.get("minSalePrice"), (String)params.get("minInstallment"), (String)params.get("attr"), (Boolean)params.get("isSyncChannel"), (String)params.get("control"), (String)params.get("burySource"), (Double)params.get("dyStatusCode"), (String)params.get("jumpLink"));
                // void.class is the result for a method with no return value, matching the
                // void.class return type declared above.
                return void.class;
            }
        });
    }
}
