package com.lanvitor.android.sdk.camera.plugin.ocr;

/**
 * "bankCard": Bank card number recognition.
 */
public class BankCardCameraPluginFactory extends OCRCameraPluginFactory {

    @Override
    protected String getPluginId() {
        return "bankCard";
    }

    @Override
    protected String getPluginName() {
        return "银行卡";
    }
}
