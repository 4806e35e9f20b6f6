/*
 * Builds the QR and barcode scanning camera plugin, which decodes either live preview frames or an
 * image path handed to the plugin. Each preview frame is cropped to the frame's scan rectangle and
 * analysed through QRCodeUtils. The first successful decode stops the camera and reports the text.
 * A received image path is decoded asynchronously behind a loading indicator, and a toast is shown
 * if decoding fails. Both paths report through invokeCallback, which wraps the text as
 * data.qrcodeResult with success=true.
 */
package com.lanvitor.android.sdk.camera.plugin.common.scan;

import android.graphics.Rect;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.lanvitor.android.sdk.camera.CameraContext;
import com.lanvitor.android.sdk.camera.PreviewData;
import com.lanvitor.android.sdk.camera.enums.MainType;
import com.lanvitor.android.sdk.camera.plugin.CameraPlugin;
import com.lanvitor.android.sdk.camera.plugin.ICameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.R;
import com.lanvitor.android.sdk.camera.plugin.utils.QRCodeUtils;

import io.reactivex.functions.Consumer;

import java.util.HashMap;

public class QRCodeCameraPluginFactory implements ICameraPluginFactory {
    /**
     * Plugin type id passed to setPluginType together with its display label.
     */
    public static final String PLUGIN_QRCODE = "QRCode";

    @Override
    public CameraPlugin newInstance(final CameraContext ctx) {
        return new CameraPlugin.Builder()
                .setMaskViewLayoutRes(R.layout.qrcode_mask_image)
                .setTipsViewLayoutRes(R.layout.qrcode_tips)
                .setCameraPreviewCallback(new CameraPlugin.ICameraPreviewCallback() {
                    @Override
                    public void onPreviewFrame(PreviewData previewData, CameraContext cameraContext, CameraPlugin cameraPlugin) {
                        // Only the luminance inside this rect is analysed, which limits decoding
                        // to the scan window. The front-facing flag is passed as the source's
                        // horizontal-reversal argument.
                        Rect rect = previewData.getRect();
                        String codeType = cameraPlugin.getCodeType();
                        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(previewData.getYuvData(), previewData.getPreviewWidth(), previewData.getPreviewHeight(),
                                rect.left,
                                rect.top,
                                rect.width(),
                                rect.height(),
                                previewData.isFacingFront());

                        Result result;
                        // A code type of "1" picks the NoBarCode analyser and any other value the
                        // default one. The same code type is passed to QRCodeUtils.decode for
                        // received images.
                        if (codeType.equals("1")) {
                            result = QRCodeUtils.analyzeLuminanceSourceNoBarCode(source);
                        } else {
                            result = QRCodeUtils.analyzeLuminanceSource(source);
                        }

                        // A null result means no code was found in this frame, so nothing happens
                        // until the next frame. On a hit the camera is stopped before the text is
                        // reported.
                        if (result != null) {
                            cameraContext.getCameraController().stopCamera();
                            invokeCallback(cameraContext, cameraPlugin, result.getText());
                        }
                    }
                })
                .setReceiveImagePathListener(new CameraPlugin.OnReceiveImagePathListener() {
                    @Override
                    public void onReceiveImagePath(final CameraContext cameraContext, final CameraPlugin cameraPlugin, String imagePath) {
                        // The loading indicator is shown before the async decode and hidden in
                        // both the result branch and the error branch.
                        cameraContext.showLoading("正在识别");
                        QRCodeUtils.decode(imagePath, cameraPlugin.getCodeType())
                                .subscribe(new Consumer<Result>() {
                                    @Override
                                    public void accept(Result result) throws Exception {
                                        cameraContext.hideLoading();
                                        invokeCallback(cameraContext, cameraPlugin, result.getText());
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        cameraContext.hideLoading();
                                        // A failed decode only shows a toast; no callback is sent
                                        // to the caller.
                                        cameraContext.showToast(R.drawable.camera_plugin_icon_fail, "识别失败");
                                    }
                                });
                    }
                })
                .setMainType(MainType.TYPE_SCAN)
                .setPluginType(PLUGIN_QRCODE, "二维码")
                .setDefaultToolsList("torch", "album")
                .build();
    }

    /**
     * Shared by both decoding paths; it produces e.g. {success=true, data={qrcodeResult=text}} and
     * sends it through the camera context for this plugin.
     */
    private void invokeCallback(CameraContext cameraContext, CameraPlugin cameraPlugin, String result) {
        HashMap<String, Object> resultMap = new HashMap<>();
        HashMap<String, String> data = new HashMap<>();
        data.put("qrcodeResult", result);
        resultMap.put("success", true);
        resultMap.put("data", data);
        cameraContext.invokeCallback(cameraPlugin, resultMap);
    }
}
