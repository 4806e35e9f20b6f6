/*
 * Builds the VIN scanning camera plugin. Each preview frame is cropped to the frame's rect,
 * converted to JPEG, decoded and rotated, then passed to a VinRecognitionService that is created
 * once per plugin instance and shared by every frame. The first non-empty result leads to four
 * steps in order: the rotated frame is written to a temp file, the camera is stopped, and the VIN
 * and the file path are sent through the camera context's callback. Frames that fail to decode or
 * yield no VIN are dropped, and preview continues.
 */
package com.lanvitor.android.sdk.camera.plugin.vin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.text.TextUtils;

import com.lanvitor.android.chobits.VinRecognitionService;
import com.lanvitor.android.sdk.camera.CameraContext;
import com.lanvitor.android.sdk.camera.PreviewData;
import com.lanvitor.android.sdk.camera.enums.MainType;
import com.lanvitor.android.sdk.camera.plugin.CameraPlugin;
import com.lanvitor.android.sdk.camera.plugin.ICameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.utils.CameraFileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class VINCameraPluginFactory implements ICameraPluginFactory {
    public static final String PLUGIN_VIN = "VIN";

    @Override
    public CameraPlugin newInstance(final CameraContext context) {
        // Built from the activity's assets once, when the plugin is created, and captured by the
        // preview callback below, so frames reuse it rather than rebuilding it.
        final VinRecognitionService vinRecognitionService = new VinRecognitionService(context.getActivity().getAssets());

        return new CameraPlugin.Builder()
                .setMaskViewLayoutRes(R.layout.vin_mask_image, Color.parseColor("#80000000"))
                .setTipsViewLayoutRes(R.layout.vin_tips)
                .setCameraPreviewCallback(new CameraPlugin.ICameraPreviewCallback() {
                    @Override
                    public void onPreviewFrame(PreviewData data, CameraContext cameraContext, CameraPlugin plugin) {
                        // 相机预览数据转bitmap
                        Rect rect = data.getRect();
                        byte[] yuvData = data.getYuvData();
                        // NV21 with null strides lets YuvImage work out the row layout from the
                        // preview width; compressToJpeg then encodes only the region inside rect,
                        // at quality 100.
                        YuvImage yuvImage = new YuvImage(yuvData, ImageFormat.NV21,
                                data.getPreviewWidth(), data.getPreviewHeight(), null);
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        yuvImage.compressToJpeg(rect, 100, byteStream);
                        Bitmap bmp = BitmapFactory.decodeByteArray(byteStream.toByteArray(), 0, byteStream.size());
                        // A null from decodeByteArray skips this frame without touching the
                        // camera, so the next frame is simply tried.
                        if (bmp == null) {
                            return;
                        }
                        Matrix matrix = new Matrix();
                        //旋转90度
                        matrix.setRotate(90);

                        // Rotating by 90 degrees swaps the dimensions, so a 640x480 crop becomes a
                        // 480x640 bitmap; filter is false, as a right-angle turn needs no
                        // resampling.
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);

                        // A null or empty result counts as no VIN, and the frame is dropped.
                        String vinResult = vinRecognitionService.parseVin(bmp);

                        if (!TextUtils.isEmpty(vinResult)) {
                            // If no output file can be had, the method returns before stopping the
                            // camera, so scanning goes on with later frames.
                            File vinTempFile = CameraFileUtils.getOutputPicFile(cameraContext.getActivity(), "vin_temp");
                            if (vinTempFile == null) {
                                return;
                            }
                            // Written before stopping the camera and before the callback, so the
                            // path handed on already names the saved frame.
                            saveBitmapFile(bmp, vinTempFile);

                            // 停止预览画面，除非跳转回来，画面才能继续预览
                            cameraContext.getCameraController().stopCamera();

                            invokeCallback(cameraContext, plugin, vinResult, vinTempFile.getAbsolutePath());
                        }

                    }
                })
                .setMainType(MainType.TYPE_SCAN)
                .setPluginType(PLUGIN_VIN, "VIN码")
                .setDefaultToolsList("torch")
                .build();
    }


    /**
     * Packs the result as {"success": true, "data": {"VINResult": vin, "imagePath": path}}, the
     * same "data" keys that VINResultActivity reads back.
     */
    private void invokeCallback(CameraContext context, CameraPlugin plugin, String result, String imagePath) {
        HashMap<String, Object> map = new HashMap<>();
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("VINResult", result);
        dataMap.put("imagePath", imagePath);
        map.put("success", true);
        map.put("data", dataMap);
        context.invokeCallback(plugin, map);
    }

    /**
     * 将bitmap以JPEG格式保存到文件
     */
    private static void saveBitmapFile(Bitmap baseBitmap, File inStream) {
        try {
            // Writes the bitmap as a quality-100 JPEG over the file; an IOException is only
            // printed, and the caller still reports the path.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(inStream));
            baseBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
