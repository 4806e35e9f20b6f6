/*
 * Registers one "open.present" route that opens the com.lanvitor.datepicker DatePicker with a date
 * range and colour options. The ParamInfo list and the argument list of openDatePicker follow the
 * same order, and invoke passes each key's value to its position in that call. Adding a parameter
 * means editing both in step.
 */
package com.lanvitor.android.router.core;

import android.app.Activity;

import com.lanvitor.datepicker.DatePicker;

import java.util.List;
import java.util.Map;

class RouteModules$$SCCDateRangePickerVC extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        // __RouterId__ is the only ParamInfo here with false as its third argument; the other
        // thirteen all pass true.
        methods.add(new MethodInfo(this, DatePicker.class, false, void.class, "open.present", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false), new MethodInfo.ParamInfo("startTime", String.class, true), new MethodInfo.ParamInfo("endTime", String.class, true), new MethodInfo.ParamInfo("minDate", String.class, true), new MethodInfo.ParamInfo("maxDate", String.class, true), new MethodInfo.ParamInfo("titleBackgroundColor", Integer.class, true), new MethodInfo.ParamInfo("titleTextColor", Integer.class, true), new MethodInfo.ParamInfo("titleLeftTextColor", Integer.class, true), new MethodInfo.ParamInfo("titleRightTextColor", Integer.class, true), new MethodInfo.ParamInfo("yearTextColor", Integer.class, true), new MethodInfo.ParamInfo("weekTextColor", Integer.class, true), new MethodInfo.ParamInfo("enabledTextColor", Integer.class, true), new MethodInfo.ParamInfo("disabledTextColor", Integer.class, true), new MethodInfo.ParamInfo("isWeekShownInMonthView", Boolean.class, true)}) {
            public Object invoke(Map<String, Object> params) {
                // The Activity comes from the null key. Colours are read as Integer objects, so a
                // colour sent as a String or a Long fails the cast with ClassCastException.
                // isWeekShownInMonthView must arrive as a Boolean.
                DatePicker.openDatePicker((Activity)params.get(null), (Integer)params.get("__RouterId__"), (String)params.get("startTime"), (String)params.get("endTime"), (String)params.get("minDate"), (String)params.get("maxDate"), (Integer)params.get("titleBackgroundColor"), (Integer)params.get("titleTextColor"), (Integer)params.get("titleLeftTextColor"), (Integer)params.get("titleRightTextColor"), (Integer)params.get("yearTextColor"), (Integer)params.get("weekTextColor"), (Integer)params.get("enabledTextColor"), (Integer)params.get("disabledTextColor"), (Boolean)params.get("isWeekShownInMonthView"));
                return void.class;
            }
        });
    }
}
