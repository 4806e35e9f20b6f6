/*
 * Builds the number plate scanning plugin. It inflates a tip bar and a mask with an animated scan
 * line. On each preview frame it crops the NV21 preview to the frame's rect and turns it into a
 * 448x448 bitmap rotated 90 degrees. It then runs the Detector to find plate boxes and the
 * OCRClassifier to read the first box. A reading of seven or more characters is reported only
 * after the same text was read on an earlier frame, and lastResult holds that text between frames.
 * A manual input button instead routes to an inputProtocol taken from the plugin's custom
 * parameters.
 */
package com.lanvitor.android.sdk.camera.plugin.numplate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.camera.CameraContext;
import com.lanvitor.android.sdk.camera.PreviewData;
import com.lanvitor.android.sdk.camera.enums.MainType;
import com.lanvitor.android.sdk.camera.plugin.CameraPlugin;
import com.lanvitor.android.sdk.camera.plugin.ICameraPluginFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 识别车牌
 */
public class NumPlatePluginFactory implements ICameraPluginFactory {

    /**
     * Plugin type key passed to setPluginType together with the display name.
     */
    public static final String PLUGIN_NUMPLATE = "Numplate";
    /**
     * Last plate reading of seven or more characters that did not match the stored one. Shorter
     * readings leave it untouched, so it persists across short or empty frames. It is shared by
     * every plugin this factory instance builds.
     */
    private String lastResult;

    @Override
    public CameraPlugin newInstance(final CameraContext cameraContext) {
        LayoutInflater inflateTips = LayoutInflater.from(cameraContext.getActivity());
        // attachToRoot is false, so the views are only handed to the builder here.
        View tipsView = inflateTips.inflate(R.layout.numplate_tips, cameraContext.getCustomViewContainer(), false);//底部提示
        final LayoutInflater inflaterMask = LayoutInflater.from(cameraContext.getActivity());
        View maskView = inflaterMask.inflate(R.layout.numplate_mask_iamge, cameraContext.getCustomViewContainer(), false);//遮罩层

        View lineView = maskView.findViewById(R.id.line);
        TranslateAnimation translateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(cameraContext.getActivity(), R.anim.translate_mask_crop);
        // The loaded translate animation is attached to the scan line inside the mask.
        lineView.setAnimation(translateAnimation);
        final CameraPlugin cameraPlugin = new CameraPlugin.Builder()
                .setMaskViewLayoutRes(0, Color.parseColor("#80000000"))//遮罩层背景颜色
                .setMaskView(maskView)
                .setTipsView(tipsView)
                .setCameraPreviewCallback(new CameraPlugin.ICameraPreviewCallback() {
                    @Override
                    public void onPreviewFrame(PreviewData previewData, CameraContext cameraContext, CameraPlugin cameraPlugin) {

                        // Only the region in this rect is JPEG-encoded, so the detector sees the
                        // cropped area rather than the full preview.
                        Rect rect = previewData.getRect();
                        byte[] data = previewData.getYuvData();
                        YuvImage img = new YuvImage(data, ImageFormat.NV21, previewData.getPreviewWidth(),
                                previewData.getPreviewHeight(), null);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        img.compressToJpeg(rect, 100, baos);
                        byte[] bmp = baos.toByteArray();

                        // Decoding returns null for unreadable data, and the frame is then
                        // dropped.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
                        if (bitmap == null) {
                            return;
                        }

                        //缩放并旋转 90 度
                        Matrix matrix = new Matrix();
                        float scaleWidth = ((float) Detector.YOLO_INPUT_WIDTH) / bitmap.getWidth();
                        float scaleHeight = ((float) Detector.YOLO_INPUT_HEIGHT) / bitmap.getHeight();
                        // Scaling is applied before the rotation, so each axis is scaled by its
                        // pre-rotation size. For an 896x448 crop, scaleWidth is 0.5 and
                        // scaleHeight is 1.0, giving 448x448, which the 90-degree turn keeps
                        // square.
                        matrix.postScale(scaleWidth, scaleHeight);
                        matrix.postRotate(90);
                        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), matrix, false);
                        // The source bitmap is not needed once the rotated copy exists.
                        bitmap.recycle();

                        // Both models are loaded anew for every frame and closed in the finally
                        // block.
                        Detector detector = null;
                        OCRClassifier ocrClassifier = null;
                        try {
                            //detect
                            detector = new Detector(cameraContext.getActivity());
                            ocrClassifier = new OCRClassifier(cameraContext.getActivity());
                            List<Box> recognitions = detector.recognizeImage(resizedBitmap);

                            Collections.sort(recognitions, new Comparator<Box>() {
                                @Override
                                public int compare(Box o1, Box o2) {
                                    return (int) (o1.getConfidence() - o2.getConfidence());
                                }
                            });

                            if (recognitions.size() > 0) {

                                // Only the first box is cropped and read by the classifier.
                                Box b = recognitions.get(0);

                                RectF location = b.getLocation();

                                // Box coordinates are in resizedBitmap's 448x448 space, and the
                                // casts truncate toward zero.
                                int left = Math.max(0, (int) location.left);
                                int top = Math.max(0, (int) location.top);
                                // Width and height are cut at the bitmap edge: a box with left 400
                                // and width 100 keeps 448 - 400 = 48 pixels.
                                int width = Math.min((int) location.width(), resizedBitmap.getWidth() - left);
                                int height = Math.min((int) location.height(), resizedBitmap.getHeight() - top);
                                // The box is kept inside the bitmap; an empty box is skipped.
                                if (width <= 0 || height <= 0){
                                    resizedBitmap.recycle();
                                    return;
                                }
                                Bitmap xBitmap = Bitmap.createBitmap(resizedBitmap, left, top,
                                        width, height);
                                //resize to classify dim
                                float sx = (float) OCRClassifier.DIM_IMG_SIZE_X / xBitmap.getWidth();
                                // The crop is stretched to the classifier's 256x64 input without
                                // keeping its aspect ratio; a 128x32 crop gets sx = sy = 2.
                                float sy = (float) OCRClassifier.DIM_IMG_SIZE_Y / xBitmap.getHeight();
                                Matrix mx = new Matrix();
                                mx.setScale(sx, sy);

                                // Filtering is on for this stretch, so the scaled plate is
                                // smoothed.
                                Bitmap rsxBitmap = Bitmap.createBitmap(xBitmap, 0, 0,
                                        xBitmap.getWidth(), xBitmap.getHeight(), mx, true);
                                xBitmap.recycle();


                                final String classifyResult = ocrClassifier.classifyFrame(rsxBitmap);
                                // 同一结果需连续识别两次才回调
                                if (classifyResult.equals(lastResult)||classifyResult.length()<7){
                                    // The Base64 JPEG must be produced before rsxBitmap is
                                    // recycled.
                                    String base64String = bitmapToString(rsxBitmap);
                                    rsxBitmap.recycle();
                                    resizedBitmap.recycle();
                                    if (!TextUtils.isEmpty(classifyResult) && classifyResult.length() >= 7) {
                                        // The camera is stopped before the result map is handed to
                                        // the callback.
                                        cameraContext.getCameraController().stopCamera();
                                        invokeCallback(cameraContext, cameraPlugin, classifyResult, base64String);
                                    }
                                }else{
                                    // A new full-length reading is stored, and the frame ends
                                    // without a callback.
                                    lastResult = classifyResult;
                                    rsxBitmap.recycle();
                                    resizedBitmap.recycle();
                                    return;
                                }
                            } else {
                                // No box passed the detector's threshold, so only the resized
                                // bitmap is released.
                                resizedBitmap.recycle();
                            }
                        } catch (IOException e) {
                            // Model or label loading failures land here, and the frame is skipped.
                            e.printStackTrace();
                        } finally {
                            // Detector and classifier are closed on every path.
                            try {
                                if (detector != null) {
                                    detector.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (ocrClassifier != null) {
                                    ocrClassifier.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                })
                .setMainType(MainType.TYPE_SCAN)
                .setPluginType(PLUGIN_NUMPLATE, "车牌识别")
                .setDefaultToolsList("torch")
                .build();

        // The manual entry button in the tip bar bypasses recognition.
        View manualTv = tipsView.findViewById(R.id.btn_input_numplate);
        manualTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> customParam = cameraPlugin.getCustomParam();
                if (customParam != null) {
                    // The value's toString() is parsed by Router and called with the activity.
                    Object inputProtocolObj = customParam.get("inputProtocol");
                    if (inputProtocolObj != null) {
                        String inputProtocol = inputProtocolObj.toString();
                        try {
                            Router.parse(inputProtocol).call(cameraContext.getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A missing custom param map, a missing inputProtocol and a routing
                            // exception each report a map with success false.
                            HashMap<String, Object> resultErrMap = new HashMap<>(1);
                            resultErrMap.put("success", false);
                            cameraContext.invokeCallback(cameraPlugin, resultErrMap);
                        }
                    } else {
                        HashMap<String, Object> resultErrMap = new HashMap<>(1);
                        resultErrMap.put("success", false);
                        cameraContext.invokeCallback(cameraPlugin, resultErrMap);
                    }
                } else {
                    HashMap<String, Object> resultErrMap = new HashMap<>(1);
                    resultErrMap.put("success", false);
                    cameraContext.invokeCallback(cameraPlugin, resultErrMap);
                }
            }
        });
        return cameraPlugin;
    }

    private void invokeCallback(CameraContext cameraContext, CameraPlugin cameraPlugin, String classifyResult, String base64Image) {

        // The callback receives {success: true, data: {result, image}}, where result is the plate
        // text.
        HashMap<String, Object> resultMap = new HashMap<>(2);
        HashMap<String, Object> dataMap = new HashMap<>(2);
        dataMap.put("result", classifyResult);
        // The Base64 JPEG text of the cropped plate.
        dataMap.put("image", base64Image);
        resultMap.put("success", true);
        resultMap.put("data", dataMap);
        cameraContext.invokeCallback(cameraPlugin, resultMap);
    }


    /**
     * Save Bitmap to File
     */
    private static void saveBitmapFile(Bitmap bitmap, File file) {
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String bitmapToString(Bitmap bitmap) {
        // 将Bitmap转换成字符串
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // JPEG quality is 100, and NO_WRAP leaves out the line breaks Base64 would otherwise
        // insert every 76 characters.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
