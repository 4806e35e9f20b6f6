/*
 * Registers one "open" route that sends fourteen arguments to PhotoUploader.capturePic: the
 * null-keyed Context, the router id and twelve picker options. Each value is pulled by its key and
 * cast in declaration order.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import com.lanvitor.android.sdk.media.router.PhotoUploader;

import java.util.List;
import java.util.Map;

class RouteModules$$capturePic extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        // Compared with the captureMedia module, this list adds dir and declares enableUpload as
        // Boolean rather than Integer. It has no video count, duration or compress keys.
        methods.add(new MethodInfo(this, PhotoUploader.class, false, void.class, "open", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false), new MethodInfo.ParamInfo("dir", String.class, true), new MethodInfo.ParamInfo("enableUpload", Boolean.class, true), new MethodInfo.ParamInfo("maxPicCount", Integer.class, true), new MethodInfo.ParamInfo("startNum", Integer.class, true), new MethodInfo.ParamInfo("type", String.class, true), new MethodInfo.ParamInfo("pickerType", String.class, true), new MethodInfo.ParamInfo("needEdit", Integer.class, true), new MethodInfo.ParamInfo("waterMark", String.class, true), new MethodInfo.ParamInfo("templateType", Integer.class, true), new MethodInfo.ParamInfo("templateArray", String[].class, true), new MethodInfo.ParamInfo("templateArrayVAndroid", String[].class, true), new MethodInfo.ParamInfo("templateArrayHAndroid", String[].class, true)}) {
            public Object invoke(Map<String, Object> params) {
                // Each cast matches its ParamInfo type. A caller that sends enableUpload as a
                // number instead of a Boolean gets a ClassCastException here.
                PhotoUploader.capturePic((Context)params.get(null), (Integer)params.get("__RouterId__"), (String)params.get("dir"), (Boolean)params.get("enableUpload"), (Integer)params.get("maxPicCount"), (Integer)params.get("startNum"), (String)params.get("type"), (String)params.get("pickerType"), (Integer)params.get("needEdit"), (String)params.get("waterMark"), (Integer)params.get("templateType"), (String[])params.get("templateArray"), (String[])params.get("templateArrayVAndroid"), (String[])params.get("templateArrayHAndroid"));
                return void.class;
            }
        });
    }
}
