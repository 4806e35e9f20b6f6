package com.lanvitor.android.sdk.camera.plugin.ocr;

/**
 * "qualityCertificate": Quality certificate recognition.
 */
public class QualityCertificatePluginFactory extends OCRCameraPluginFactory {

    @Override
    protected String getPluginId() {
        // Also the "type" form field OCRUtils sends with the picture.
        return "qualityCertificate";
    }

    @Override
    protected String getPluginName() {
        // Passed with the id to setPluginType as the plugin's name.
        return "合格证";
    }
}
