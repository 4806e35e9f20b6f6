/*
 * Registers one "open" route that shows a date picker through DatePicker.showDatePicker. It passes
 * a Context from the null key, the router id and twelve text options. Every option, colours and
 * sizes included, is typed as String, so none is converted here.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import com.lanvitor.android.sdk.widget.router.DatePicker;

import java.util.List;
import java.util.Map;

/**
 * Generated module for datePicker, which uses the widget DatePicker rather than
 * com.lanvitor.datepicker.
 */
class RouteModules$$datePicker extends BaseModule {
    /**
     * Fills the list it is given with one entry and keeps no state of its own.
     */
    protected void onAddMethods(List<MethodInfo> methods) {
        // Only __RouterId__ carries false as the ParamInfo flag. Colours and sizes are Strings
        // here, unlike the Integer colours of the SCCDateRangePickerVC route.
        methods.add(new MethodInfo(this, DatePicker.class, false, void.class, "open", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false), new MethodInfo.ParamInfo("format", String.class, true), new MethodInfo.ParamInfo("title", String.class, true), new MethodInfo.ParamInfo("value", String.class, true), new MethodInfo.ParamInfo("minDate", String.class, true), new MethodInfo.ParamInfo("maxDate", String.class, true), new MethodInfo.ParamInfo("rightText", String.class, true), new MethodInfo.ParamInfo("rightColor", String.class, true), new MethodInfo.ParamInfo("rightSize", String.class, true), new MethodInfo.ParamInfo("leftText", String.class, true), new MethodInfo.ParamInfo("leftColor", String.class, true), new MethodInfo.ParamInfo("leftSize", String.class, true), new MethodInfo.ParamInfo("dateLabels", String.class, true)}) {
            public Object invoke(Map<String, Object> params) {
                // The target takes a Context rather than an Activity, so any Context stored under
                // the null key passes the cast. The String options are sent on unchanged, or as
                // null where a key is missing.
                DatePicker.showDatePicker((Context)params.get(null), (Integer)params.get("__RouterId__"), (String)params.get("format"), (String)params.get("title"), (String)params.get("value"), (String)params.get("minDate"), (String)params.get("maxDate"), (String)params.get("rightText"), (String)params.get("rightColor"), (String)params.get("rightSize"), (String)params.get("leftText"), (String)params.get("leftColor"), (String)params.get("leftSize"), (String)params.get("dateLabels"));
                return void.class;
            }
        });
    }
}
