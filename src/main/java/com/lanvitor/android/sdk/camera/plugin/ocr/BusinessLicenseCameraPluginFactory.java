package com.lanvitor.android.sdk.camera.plugin.ocr;

/**
 * "businessLicense": Business licence recognition.
 */
public class BusinessLicenseCameraPluginFactory extends OCRCameraPluginFactory {

    @Override
    protected String getPluginId() {
        return "businessLicense";
    }

    @Override
    protected String getPluginName() {
        return "营业执照";
    }
}
