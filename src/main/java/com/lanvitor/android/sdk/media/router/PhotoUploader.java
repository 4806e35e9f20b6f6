/*
 * Starts SCPicker to take or choose images for a router request, and returns the chosen images to
 * Router.invokeCallback under that request code. capturePic fills in defaults for null options,
 * builds car models from paired name and front-image arrays, and takes the theme name from the
 * host app. It then branches on source: "camera" takes a picture, "album" picks from media, and
 * any other value shows a PickerDialog so the user can choose. MyPickerListener turns the picker
 * result into a "urls" list, and camera results also get local cleanup.
 */
package com.lanvitor.android.sdk.media.router;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.media.R;
import com.lanvitor.android.sdk.media.SCPicker;
import com.lanvitor.android.sdk.media.core.PhoenixOption;
import com.lanvitor.android.sdk.media.core.listener.OnPickerListener;
import com.lanvitor.android.sdk.media.core.model.CarModel;
import com.lanvitor.android.sdk.media.core.model.MediaEntity;
import com.lanvitor.android.sdk.media.core.model.MimeType;
import com.lanvitor.android.sdk.media.util.PictureFileUtils;
import com.lanvitor.android.sdk.media.widget.dialog.PickerDialog;
import com.lanvitor.android.sdk.sdkbase.HostInfo;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片上传
 *
 */
public class PhotoUploader {

    /**
     * Only photoType 1 turns on blur, mark and rotate. Only cameraType 2 turns on camera reverse
     * and car-model mode.
     */
    public static void capturePic(Context activity, final int requestCode,
                                  String url, Boolean enableUpload,
                                  Integer maxPictureNumber, Integer startPictureIndex,
                                  String waterText, String source,
                                  Integer photoType, String watermarkStr, Integer cameraType,
                                  String[] carModelIds, String[] carModelNames, String[] frontImgUrls) {

        // Null numbers become 0 and a null enableUpload becomes true, so the == comparisons and
        // builder calls below never unbox null.
        maxPictureNumber = (maxPictureNumber == null) ? 0 : maxPictureNumber;
        startPictureIndex = (startPictureIndex == null) ? 0 : startPictureIndex;
        photoType = (photoType == null) ? 0 : photoType;
        cameraType = (cameraType == null) ? 0 : cameraType;
        enableUpload = (enableUpload == null) ? true : enableUpload;

        final List<CarModel> carModels = new ArrayList<>();
        // 处理车型，传前图信息
        if (carModelNames != null && frontImgUrls != null && carModelNames.length == frontImgUrls.length) {
            // Car models are built only when both arrays are present and have the same length;
            // otherwise carModels stays empty. Each model gets its array index, URL and name, e.g.
            // names {A,B} with URLs {u0,u1} give (0,u0,A) and (1,u1,B).
            for (int i = 0; i < frontImgUrls.length; i++) {
                CarModel carModel = new CarModel(i, frontImgUrls[i], carModelNames[i]);
                carModels.add(carModel);
            }
        }

        // One-element arrays let the anonymous dialog listener assign these values, because
        // captured locals must be effectively final.
        final MyPickerListener[] onPickerListener = {null};

        final String[] path = {null};

        HostInfo hostInfo = Sdk.getHostInfo();
        if (hostInfo != null) {
            path[0] = hostInfo.getAppName();
        }

        // Missing host info or an empty app name falls back to the fixed theme name.
        if (TextUtils.isEmpty(path[0])) {
            path[0] = "dafengche";
        }

        // Final copies so the dialog's click listener can capture the normalized values.
        final String finalPath = path[0];
        final Boolean finalEnableUpload = enableUpload;
        final Integer finalMaxPictureNumber = maxPictureNumber;
        final Integer finalPhotoType = photoType;
        final Integer finalCameraType = cameraType;
        final Integer finalStartPictureIndex = startPictureIndex;
        if (TextUtils.equals(source, "camera")){ // 相机
            // Type 2 marks camera results, so the listener deletes each original capture once a
            // compressed copy exists. The camera branch also applies watermarkStr, which the
            // dialog's camera path does not.
            onPickerListener[0] = new MyPickerListener(requestCode, 2);
            SCPicker.with()
                    .theme(finalPath)
                    .fileType(MimeType.ofImage())
                    .enableUpload(finalEnableUpload)
                    .enableCompress(true)
                    .maxPictureNumber(finalMaxPictureNumber)
                    .onPickerListener(onPickerListener[0])
                    .enablePictureBlur(finalPhotoType == 1)
                    .enablePictureMark(finalPhotoType == 1)
                    .enablePictureRotate(finalPhotoType == 1)
                    .waterMarkText(watermarkStr)
                    .enableCameraReverse(finalCameraType == 2)
                    .enableCameraModel(finalCameraType == 2, carModels, finalStartPictureIndex)
                    .start(activity, PhoenixOption.TYPE_TAKE_PICTURE);
        } else if (TextUtils.equals(source, "album")){ // 相册
            // Type 1 marks album results, so the original files are kept. Album picking takes
            // startPictureIndex directly and has no camera options.
            onPickerListener[0] = new MyPickerListener(requestCode, 1);
            SCPicker.with()
                    .theme(finalPath)
                    .fileType(MimeType.ofImage())
                    .enableUpload(finalEnableUpload)
                    .enableCompress(true)
                    .startPictureIndex(finalStartPictureIndex)
                    .maxPictureNumber(finalMaxPictureNumber)
                    .onPickerListener(onPickerListener[0])
                    .enablePictureBlur(finalPhotoType == 1)
                    .enablePictureMark(finalPhotoType == 1)
                    .enablePictureRotate(finalPhotoType == 1)
                    .start(activity, PhoenixOption.TYPE_PICK_MEDIA);
        } else { // 省略source，用 dialog （list相册，ic相机）
            // Used for any other source, including null. The dialog is dismissed before the chosen
            // picker starts, and a click on any other view only dismisses it.
            PickerDialog.createAndShowPicDialog(activity, new PickerDialog.CustomClickListener<Dialog>() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    getCallerContext().dismiss();
                    //拍照
                    if (id == R.id.baselib_take_photo) {
                        onPickerListener[0] = new MyPickerListener(requestCode, 2);
                        SCPicker.with()
                                .theme(finalPath)
                                .fileType(MimeType.ofImage())
                                .enableUpload(finalEnableUpload)
                                .enableCompress(true)
                                .maxPictureNumber(finalMaxPictureNumber)
                                .onPickerListener(onPickerListener[0])
                                .enablePictureBlur(finalPhotoType == 1)
                                .enablePictureMark(finalPhotoType == 1)
                                .enablePictureRotate(finalPhotoType == 1)
                                .enableCameraReverse(finalCameraType == 2)
                                .enableCameraModel(finalCameraType ==  2,carModels,finalStartPictureIndex)
                                .start(activity, PhoenixOption.TYPE_TAKE_PICTURE);

                    } else if (id == R.id.baselib_pick_photo) {
                        onPickerListener[0] = new MyPickerListener(requestCode, 1);
                        SCPicker.with()
                                .theme(finalPath)
                                .fileType(MimeType.ofImage())
                                .enableUpload(finalEnableUpload)
                                .enableCompress(true)
                                .startPictureIndex(finalStartPictureIndex)
                                .maxPictureNumber(finalMaxPictureNumber)
                                .onPickerListener(onPickerListener[0])
                                .enablePictureBlur(finalPhotoType == 1)
                                .enablePictureMark(finalPhotoType == 1)
                                .enablePictureRotate(finalPhotoType == 1)
                                .start(activity,PhoenixOption.TYPE_PICK_MEDIA);

                    }
                }
            });
        }

    }

    /**
     * Type 2 means camera and 1 means album. The one-argument constructor leaves type at 0, which
     * behaves like album because no file is deleted.
     */
    static class MyPickerListener implements OnPickerListener {
        private int requestCode;
        private int type;

        public MyPickerListener(int requestCode) {
            this.requestCode = requestCode;
        }

        public MyPickerListener(int requestCode, int type) {
            this.type = type;
            this.requestCode = requestCode;
        }

        @Override
        public void onPickSuccess(List<MediaEntity> result) {
            Map<String, Object> hashMap = new HashMap<>();
            List<String> imageUrls = new ArrayList<>();
            for (int i = 0; i < result.size(); i++) {
                String onlinePath = "";
                if (result.get(i).getOnlinePath() != null) {
                    onlinePath = result.get(i).getOnlinePath();
                } else {
                    if (result.get(i).getCompressPath() != null) {
                        onlinePath = "file://".concat(result.get(i).getCompressPath());
                        if (2 == type) {
                            // For camera shots only the compressed copy is reported, so the
                            // uncompressed capture is removed.
                            PictureFileUtils.deleteFile(result.get(i).getLocalPath());
                        }
                    } else {
                        onlinePath = "file://".concat(result.get(i).getLocalPath());
                    }
                }
                imageUrls.add(onlinePath);
            }
            hashMap.put("urls", imageUrls);
            // The map holds only the "urls" key and is delivered to the callback registered under
            // requestCode.
            Router.invokeCallback(requestCode, hashMap);
        }

        /**
         * Failures deliver an empty "urls" list, so the router callback still fires for this request.
         * A cancelled pick sends nothing.
         */
        @Override
        public void onPickFailed(String errorMessage) {
            // Only the exact string "cancelled" counts as a cancel; any other message, including
            // null, sends the empty list.
            if ("cancelled".equals(errorMessage)) {
                return;
            }
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("urls", new ArrayList<String>());
            Router.invokeCallback(requestCode, hashMap);
        }
    }
}
