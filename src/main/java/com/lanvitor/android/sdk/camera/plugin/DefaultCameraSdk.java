/*
 * Holds the recognition base URL and an optional shared OkHttpClient in static fields, and
 * registers the built-in camera mode and tool factories with CameraPluginRegistry under string
 * keys. initRecognizeBaseUrl stores both values and then performs every registration. The getters
 * fall back to "sample" when no host info is available, and to a new client when none was stored.
 */
package com.lanvitor.android.sdk.camera.plugin;

import com.lanvitor.android.sdk.camera.CameraPluginRegistry;
import com.lanvitor.android.sdk.camera.plugin.common.scan.QRCodeCameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.common.takepic.TakePicCameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.ocr.BankCardCameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.ocr.BusinessLicenseCameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.ocr.DriverLicenseCameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.ocr.DrivingLicenseCameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.ocr.IDCardCameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.ocr.NameplateCameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.ocr.QualityCertificatePluginFactory;
import com.lanvitor.android.sdk.camera.plugin.tools.AlbumToolsFactory;
import com.lanvitor.android.sdk.camera.plugin.tools.FlashToolsFactory;
import com.lanvitor.android.sdk.camera.plugin.tools.ToggleToolsFactory;
import com.lanvitor.android.sdk.camera.plugin.tools.TorchToolsFactory;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import okhttp3.OkHttpClient;

public class DefaultCameraSdk {

    /**
     * Both fields stay null until initRecognizeBaseUrl runs, so getRecognizeBaseUrl returns null
     * before then.
     */
    private static String sRecognizeBaseUrl;
    private static OkHttpClient sOkHttpClient;

    public static String getRecognizeBaseUrl() {
        return sRecognizeBaseUrl;
    }

    /**
     * Tool factories are registered first, then the mode factories; initCameraTools can also be
     * called on its own to register only the four tools.
     */
    public static void initRecognizeBaseUrl(String baseUrl, OkHttpClient okHttpClient) {
        sRecognizeBaseUrl = baseUrl;
        sOkHttpClient = okHttpClient;
        initCameraTools();
        // 基础插件
        CameraPluginRegistry.register("QRCode", new QRCodeCameraPluginFactory());//扫码
        CameraPluginRegistry.register("takePicture", new TakePicCameraPluginFactory());//单独拍照

        // OCR 插件
        CameraPluginRegistry.register("idCard", new IDCardCameraPluginFactory());//身份证识别
        CameraPluginRegistry.register("drivingLicense", new DrivingLicenseCameraPluginFactory());//行驶证识别
        CameraPluginRegistry.register("nameplate", new NameplateCameraPluginFactory());//铭牌识别
        CameraPluginRegistry.register("businessLicense", new BusinessLicenseCameraPluginFactory());//营业执照识别
        CameraPluginRegistry.register("driverLicense", new DriverLicenseCameraPluginFactory());//驾驶证识别
        CameraPluginRegistry.register("bankCard", new BankCardCameraPluginFactory());//银行卡卡号识别
        CameraPluginRegistry.register("qualityCertificate", new QualityCertificatePluginFactory());//质保证识别
    }

    public static void initCameraTools() {
        CameraPluginRegistry.register("flash", new FlashToolsFactory());
        CameraPluginRegistry.register("cameraToggle", new ToggleToolsFactory());
        CameraPluginRegistry.register("album", new AlbumToolsFactory());
        CameraPluginRegistry.register("torch", new TorchToolsFactory());
    }

    public static String getScheme() {
        // Falls back to the fixed scheme "sample" whenever Sdk has no host info.
        if (Sdk.getHostInfo() != null) {
            return Sdk.getHostInfo().getScheme();
        } else {
            return "sample";
        }
    }

    public static String getAppName() {
        // Uses the same fallback as getScheme, here for the app name.
        if (Sdk.getHostInfo() != null) {
            return Sdk.getHostInfo().getAppName();
        } else {
            return "sample";
        }
    }

    public static OkHttpClient getOkHttpClient() {
        // Without a stored client, each call builds a new OkHttpClient, so callers do not share
        // its connection pool or settings; passing a client to initRecognizeBaseUrl makes every
        // call return that one instance.
        if (sOkHttpClient == null) {
            return new OkHttpClient.Builder().build();
        } else {
            return sOkHttpClient;
        }
    }
}
