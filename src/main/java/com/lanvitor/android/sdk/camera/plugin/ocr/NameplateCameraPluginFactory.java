package com.lanvitor.android.sdk.camera.plugin.ocr;

/**
 * "nameplate": Vehicle nameplate recognition.
 */
public class NameplateCameraPluginFactory extends OCRCameraPluginFactory {

    @Override
    protected String getPluginId() {
        // Also the "type" form field OCRUtils sends with the picture.
        return "nameplate";
    }

    @Override
    protected String getPluginName() {
        // Passed with the id to setPluginType as the plugin's name.
        return "铭牌";
    }
}
