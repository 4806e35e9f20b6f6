package com.lanvitor.android.sdk.camera.plugin.ocr;

/**
 * "idCard": ID card recognition.
 */
public class IDCardCameraPluginFactory extends OCRCameraPluginFactory {

    @Override
    protected String getPluginId() {
        // Also the "type" form field OCRUtils sends with the picture.
        return "idCard";
    }

    @Override
    protected String getPluginName() {
        // Passed with the id to setPluginType as the plugin's name.
        return "身份证";
    }
}
