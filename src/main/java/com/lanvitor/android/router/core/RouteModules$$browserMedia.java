/*
 * Registers an "open" route that sends a media string, a start index and a delete switch to
 * VideoBrowser.browsePhoto, together with the Context and the router id.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import com.lanvitor.android.sdk.media.router.VideoBrowser;

import java.util.List;
import java.util.Map;

class RouteModules$$browserMedia extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        methods.add(new MethodInfo(this, VideoBrowser.class, false, void.class, "open", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false), new MethodInfo.ParamInfo("medias", String.class, false), new MethodInfo.ParamInfo("index", Integer.class, true), new MethodInfo.ParamInfo("enableDelete", Boolean.class, true)}) {
            public Object invoke(Map<String, Object> params) {
                // index and enableDelete are read as Integer and Boolean objects and are null when
                // their keys are absent. medias is passed as a single String.
                VideoBrowser.browsePhoto((Context)params.get(null), (Integer)params.get("__RouterId__"), (String)params.get("medias"), (Integer)params.get("index"), (Boolean)params.get("enableDelete"));
                return void.class;
            }
        });
    }
}
