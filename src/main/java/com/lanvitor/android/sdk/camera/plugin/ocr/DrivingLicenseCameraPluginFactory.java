package com.lanvitor.android.sdk.camera.plugin.ocr;

/**
 * "drivingLicense": Driving licence (vehicle) recognition.
 */
public class DrivingLicenseCameraPluginFactory extends OCRCameraPluginFactory {

    @Override
    protected String getPluginId() {
        // Also the "type" form field OCRUtils sends with the picture.
        return "drivingLicense";
    }

    @Override
    protected String getPluginName() {
        // Passed with the id to setPluginType as the plugin's name.
        return "行驶证";
    }
}
