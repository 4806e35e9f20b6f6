package com.lanvitor.android.sdk.camera.plugin.ocr;

/**
 * "driverLicense": Driver licence recognition.
 */
public class DriverLicenseCameraPluginFactory extends OCRCameraPluginFactory {

    @Override
    protected String getPluginId() {
        // Also the "type" form field OCRUtils sends with the picture.
        return "driverLicense";
    }

    @Override
    protected String getPluginName() {
        // Passed with the id to setPluginType as the plugin's name.
        return "驾驶证";
    }
}
