/*
 * Registers one "open" route that sends seventeen named values plus the null-keyed Context to
 * VideoUploader.capturePic. The ParamInfo array and the call's argument list keep the same order,
 * so a change to capturePic's signature needs matching edits in both places.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import com.lanvitor.android.sdk.media.router.VideoUploader;

import java.util.List;
import java.util.Map;

class RouteModules$$captureMedia extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        // Only __RouterId__ passes false as the ParamInfo flag; the other sixteen pass true.
        // needEdit, supportVideo, enableUpload and enableCompress are declared as Integer here,
        // while the capturePic route module declares enableUpload as Boolean.
        methods.add(new MethodInfo(this, VideoUploader.class, false, void.class, "open", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false), new MethodInfo.ParamInfo("maxPicCount", Integer.class, true), new MethodInfo.ParamInfo("startNum", Integer.class, true), new MethodInfo.ParamInfo("maxVideoNum", Integer.class, true), new MethodInfo.ParamInfo("startVideoNum", Integer.class, true), new MethodInfo.ParamInfo("type", String.class, true), new MethodInfo.ParamInfo("pickerType", String.class, true), new MethodInfo.ParamInfo("needEdit", Integer.class, true), new MethodInfo.ParamInfo("supportVideo", Integer.class, true), new MethodInfo.ParamInfo("enableUpload", Integer.class, true), new MethodInfo.ParamInfo("enableCompress", Integer.class, true), new MethodInfo.ParamInfo("videoMaxDuration", Long.class, true), new MethodInfo.ParamInfo("waterMark", String.class, true), new MethodInfo.ParamInfo("templateType", Integer.class, true), new MethodInfo.ParamInfo("templateArray", String[].class, true), new MethodInfo.ParamInfo("templateArrayVAndroid", String[].class, true), new MethodInfo.ParamInfo("templateArrayHAndroid", String[].class, true)}) {
            public Object invoke(Map<String, Object> params) {
                // videoMaxDuration must be a Long object: an Integer under that key fails the cast
                // with ClassCastException, even though it holds a whole number. The three template
                // keys must hold String arrays.
                VideoUploader.capturePic((Context)params.get(null), (Integer)params.get("__RouterId__"), (Integer)params.get("maxPicCount"), (Integer)params.get("startNum"), (Integer)params.get("maxVideoNum"), (Integer)params.get("startVideoNum"), (String)params.get("type"), (String)params.get("pickerType"), (Integer)params.get("needEdit"), (Integer)params.get("supportVideo"), (Integer)params.get("enableUpload"), (Integer)params.get("enableCompress"), (Long)params.get("videoMaxDuration"), (String)params.get("waterMark"), (Integer)params.get("templateType"), (String[])params.get("templateArray"), (String[])params.get("templateArrayVAndroid"), (String[])params.get("templateArrayHAndroid"));
                return void.class;
            }
        });
    }
}
