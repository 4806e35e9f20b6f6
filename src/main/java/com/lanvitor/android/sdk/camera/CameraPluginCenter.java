/*
 * Turns router parameters into a camera launch. Each id in "plug" becomes a CameraPluginBean
 * filled from the map stored under that id, and the bean goes to the landscape or portrait list by
 * its registered factory type. Then a single Activity starts with the list that matches
 * "orientation", together with the skip protocol and the request code.
 */
package com.lanvitor.android.sdk.camera;

import android.content.Context;
import android.content.Intent;

import com.lanvitor.android.sdk.camera.plugin.CameraPluginBean;
import com.lanvitor.android.sdk.camera.plugin.ILandScapePluginFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraPluginCenter {
    public static void startCamera(Context context, int requestCode, Map<String, Object> parameters) {
        // Iterating "plug" throws NullPointerException when it is missing.
        List<String> plugins = (List<String>) parameters.get("plug");
        Map<String, Object> typeTextsMap = (Map<String, Object>) parameters.get("typeTextsMap");
        List<CameraPluginBean> portraitList = new ArrayList<>();
        List<CameraPluginBean> landScapeList = new ArrayList<>();

        for (String p : plugins) {
            CameraPluginBean b = new CameraPluginBean();
            b.setCameraPluginID(p);
            // A missing entry leaves a bean that holds only its id; a non-HashMap entry fails the
            // cast.
            HashMap<String, Object> cp = (HashMap<String, Object>) parameters.get(p);
            if (cp != null) {
                List<String> tools = (List<String>) cp.get("tools");
                String codeType = (String) cp.get("codeType");
                String resultProtocol = (String) cp.get("resultProtocol");
                b.setToolsList(tools);
                b.setCodeType(codeType);
                b.setResultProtocol(resultProtocol);
                b.setCustomParam(cp);
            }
            // Only ILandScapePluginFactory factories go to landscape; anything else, including a
            // null factory, goes to portrait.
            if (CameraPluginRegistry.getCameraPluginFactory(b.getCameraPluginID()) instanceof ILandScapePluginFactory) {
                //横屏
                landScapeList.add(b);
            } else {
                portraitList.add(b);
            }

        }
        String skip = (String) parameters.get("skip");
        Integer orientation = null;
        try {
            // A missing value becomes the string "null", which fails to parse, so orientation
            // falls back to 0.
            orientation = Integer.parseInt(String.valueOf(parameters.get("orientation")));
        } catch (NumberFormatException e) {
            //do nothing
        }
        orientation = orientation == null ? 0 : orientation;
        // orientation 为 1 时打开横屏相机
        if (orientation == 1) {
            Intent intent = new Intent(context, AndroidSdkCameraLandScapeActivity.class);
            intent.putParcelableArrayListExtra("extra_camera_plugins", (ArrayList<CameraPluginBean>) landScapeList);
            intent.putExtra("extra_skip_protocol", skip);
            intent.putExtra("__RouterId__", requestCode);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, AndroidSdkCameraActivity.class);
            intent.putParcelableArrayListExtra("extra_camera_plugins", (ArrayList<CameraPluginBean>) portraitList);
            intent.putExtra("extra_type_text_map", (Serializable) typeTextsMap);
            intent.putExtra("extra_skip_protocol", skip);
            intent.putExtra("__RouterId__", requestCode);
            context.startActivity(intent);
        }
    }

    /**
     * Alias of startCamera with the same arguments.
     */
    public static void openPresent(Context context, int requestCode, Map<String, Object> parameters) {
        startCamera(context, requestCode, parameters);
    }
}
