/*
 * Lets a router caller capture or pick images, videos or audio, and returns local file paths with
 * width, height and creation time. selectMedia first gives every null option a default, pairs the
 * car-model id and name arrays into CarModel entries, builds one OnPickerListener that every path
 * shares, and picks a theme from the host app name. A source of "camera" or "album" starts
 * SCPicker directly. Any other source shows a PickerDialog. Its take-photo and pick-photo buttons
 * either call a router protocol supplied by the caller or start the same two SCPicker setups.
 */
package com.lanvitor.android.sdk.media.router;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanvitor.android.router.core.Callback;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.media.R;
import com.lanvitor.android.sdk.media.SCPicker;
import com.lanvitor.android.sdk.media.core.PhoenixOption;
import com.lanvitor.android.sdk.media.core.listener.OnPickerListener;
import com.lanvitor.android.sdk.media.core.model.CarModel;
import com.lanvitor.android.sdk.media.core.model.MediaEntity;
import com.lanvitor.android.sdk.media.core.model.MimeType;
import com.lanvitor.android.sdk.media.widget.dialog.PhoenixLoadingDialog;
import com.lanvitor.android.sdk.media.widget.dialog.PickerDialog;
import com.lanvitor.android.sdk.sdkbase.HostInfo;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectMedia {
    private static final String TAG = "selectMedia";

    /*
    默认选图片
     */
    public static void selectMedia(final Context context, final int requestCode, Integer maxPicCount, Integer startPicIndex, Integer maxVideoCount, Integer startVideoIndex, String theme, String source, Integer needEdit, Integer mediaGroup, Integer mediaKind, Long maxVideoDuration, Long minVideoDuration, String waterMark, Integer templateType, String[] carModelIds, String[] carModelNames, String waterMarkImage, Boolean saveAlbum, final String takePicProtocol, final String albumProtocol) {
        //是否保存到图库
        if (saveAlbum == null) {
            // saveAlbum defaults to true. The counts, indexes, flags and durations default to 0,
            // and mediaKind defaults to 1.
            saveAlbum = true;
        }

        if (maxPicCount == null) {
            Log.d(TAG, "maxPicCount is null");
            maxPicCount = 0;
        }
        if (startPicIndex == null) {
            startPicIndex = 0;
        }
        if (maxVideoCount == null) {
            maxVideoCount = 0;
        }
        if (startVideoIndex == null) {
            startVideoIndex = 0;
        }
        if (needEdit == null) {
            //是否需要编辑图片
            needEdit = 0;
        }
        if (maxVideoDuration == null) {
            // Durations are in milliseconds, as the later divide by 1000 shows. For example, 15500
            // becomes a 15-second limit.
            maxVideoDuration = 0l;
        }
        if (minVideoDuration == null) {
            minVideoDuration = 0l;
        }
        if (mediaGroup == null) {
            mediaGroup = 0;
        }
        if (mediaKind == null) {
            mediaKind = 1;
        }
        if (templateType == null) {
            templateType = 0;
        }
        //转换为模型对象
        final List<CarModel> list = new ArrayList<>();
        // Ids and names are paired by position, with the array index as the first CarModel
        // argument. For example, ids ["a","b"] and names ["X","Y"] give (0,"X","a") and
        // (1,"Y","b"). A null array or arrays of different lengths leave the list empty.
        if (carModelIds != null && carModelNames != null && carModelIds.length == carModelNames.length) {
            for (int i = 0; i < carModelNames.length; i++) {
                list.add(new CarModel(i, carModelNames[i], carModelIds[i]));
            }
        }
        final PhoenixLoadingDialog loadingDialog = new PhoenixLoadingDialog(context);
        //端外回调 。内置Loading
        OnPickerListener onPickerListener = new OnPickerListener() {
            @Override
            public void onPickSuccess(List<MediaEntity> arrayList) {
                loadingDialog.dismiss();
                //新建返回对象，Router返回
                Map<String, Object> result = new HashMap<>();
                // Each picked entity becomes one map. Only the image file type is labelled
                // "image"; every other type is labelled "video".
                List<Map<String, Object>> medias = new ArrayList<>();
                for (MediaEntity media : arrayList) {
                    Map<String, Object> temCallbackParams = new HashMap<>();
                    temCallbackParams.put("mediaType", media.getFileType() == MimeType.ofImage() ? "image" : "video");
                    temCallbackParams.put("path", media.getFinalPath());
                    //获取宽高、创建时间
                    temCallbackParams.put("width", media.getWidth());
                    temCallbackParams.put("height", media.getHeight());
                    temCallbackParams.put("createTime", media.getCreateTime());
                    medias.add(temCallbackParams);
                }
                result.put("medias", medias);
                // count is the size of medias, so an empty selection returns an empty list and
                // count 0.
                result.put("count", medias.size());
                Router.invokeCallback(requestCode, result);
            }

            @Override
            public void onPickFailed(String errorMessage) {
                // A failure reply holds only an "error" key, with no "medias" or "count".
                Router.invokeCallback(requestCode, Collections.singletonMap("error", errorMessage));
            }
        };

        //取值主题

        String appName = null;
        HostInfo hostInfo = Sdk.getHostInfo();
        if (hostInfo != null) {
            appName = hostInfo.getAppName();
        }
        // The fixed theme name below is used when there is no host info or the app name is empty.
        String pickerTheme = TextUtils.isEmpty(appName) ? "dafengche" : appName;
        // mediaGroup 1 with mediaKind 1 gives all types, and mediaGroup 1 with any other kind
        // gives video. Any other group with kind 1 gives images, and with any other kind gives
        // audio. The defaults (0, 1) therefore select images.
        final int fileType = mediaGroup == 1 ? (mediaKind == 1 ? MimeType.ofAll() : MimeType.ofVideo()) : (mediaKind == 1 ? MimeType.ofImage() : MimeType.ofAudio());
        // TextUtils.equals accepts null, so a null source falls through to the dialog.
        if (TextUtils.equals(source, "camera")) {
            // Unlike the album branch, the camera setup takes no start indexes or duration limits.
            // startPicIndex reaches only the car-model template.
            SCPicker.with().theme(pickerTheme)
                    .fileType(fileType)
                    .maxPictureNumber(maxPicCount)
                    .maxVideoNumber(maxVideoCount)
                    .enablePictureBlur(needEdit == 1) //模糊
                    .enablePictureMark(needEdit == 1) //涂鸦
                    .enablePictureRotate(needEdit == 1)//旋转
                    .enableUpload(false)//不需要分割SDK单独上传.最终将返回离线图片地址
                    .enableCompress(true)//需要压缩
                    .onPickerListener(onPickerListener)
                    .waterMarkText(waterMark)
                    .waterMarkImage(waterMarkImage)
                    .enableCameraReverse(templateType == 1)//前置摄像头展示蒙层
                    .enableCameraModel(templateType == 2, list, startPicIndex) //展示车型模板列表 ,如果存在
                    .enableSaveAlubm(saveAlbum)
                    .start(context, PhoenixOption.TYPE_TAKE_PICTURE);
            // Returning here keeps the chooser dialog from also opening.
            return;
        }
        if (TextUtils.equals(source, "album")) {
            SCPicker.with().theme(pickerTheme)
                    .fileType(fileType)
                    //相册
                    .startPictureIndex(startPicIndex)
                    .maxPictureNumber(maxPicCount)
                    .startVideoIndex(startVideoIndex)
                    .maxVideoNumber(maxVideoCount)
                    .enablePictureBlur(needEdit == 1) //模糊
                    .enablePictureMark(needEdit == 1) //涂鸦
                    .enablePictureRotate(needEdit == 1)//旋转
                    .enableUpload(false)//不需要分割SDK单独上传.最终将返回离线图片地址
                    .enableCompress(true)//需要压缩
                    .videoSecond((int) (maxVideoDuration / 1000))//录制视频秒数
                    .minVideoSecond((int) (minVideoDuration / 1000))//默认0
                    .onPickerListener(onPickerListener)
                    .waterMarkText(waterMark)
                    .waterMarkImage(waterMarkImage)
                    .enableSaveAlubm(saveAlbum)
                    .start(context, PhoenixOption.TYPE_PICK_MEDIA);
            return;
        }
        //编辑参数
        final Integer finalNeedEdit = needEdit;
        final int finalMaxPicCount = maxPicCount;
        final int finalMaxVideoNum = maxVideoCount;
        final String finalWaterMark = waterMark;
        final Integer finalTemplateType = templateType;
        final Integer finalStartNum = startPicIndex;
        final Boolean finalSaveAlbum = saveAlbum;
        final String finalWaterMarkImage = waterMarkImage;
        final int finalStartVideoNum = startVideoIndex;

        final Long finalVideoMaxDuration = maxVideoDuration;
        final Long finalVideoMinDuration = minVideoDuration;
        final String finalTheme = pickerTheme;
        PickerDialog.CustomClickListener listener = new PickerDialog.CustomClickListener<Dialog>() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // The dialog is dismissed before the id is checked, so a click on any other view
                // only closes it.
                getCallerContext().dismiss();
                if (id == R.id.baselib_take_photo) {
                    //拍摄
                    if (!TextUtils.isEmpty(takePicProtocol)) {
                        //使用协议回调
                        try {
                            // With a protocol set, SCPicker is not started. Whatever the protocol
                            // returns is wrapped under "takePicCustom". Any exception from parsing
                            // or calling it is sent back as an "error" that includes the protocol
                            // text.
                            Router.parse(takePicProtocol).call(context, new Callback() {
                                @Override
                                public void onResult(Map<String, Object> map) {
                                    Router.invokeCallback(requestCode, Collections.singletonMap("takePicCustom", map));
                                }
                            });
                        } catch (Exception e) {
                            Router.invokeCallback(requestCode, Collections.singletonMap("error", "occur exception when execute protocol:" + takePicProtocol + "。 and the exception is: \n" + e.toString()));
                        }
                        return;
                    }
                    // The same setup as the direct camera branch, built from the captured copies.
                    SCPicker.with().theme(finalTheme)
                            .fileType(fileType)
                            .maxPictureNumber(finalMaxPicCount)

                            .maxVideoNumber(finalMaxVideoNum)
                            .enablePictureBlur(finalNeedEdit == 1) //模糊
                            .enablePictureMark(finalNeedEdit == 1) //涂鸦
                            .enablePictureRotate(finalNeedEdit == 1)//旋转
                            .enableUpload(false)//不需要分割SDK单独上传.最终将返回离线图片地址
                            .enableCompress(true)//需要压缩
                            .onPickerListener(onPickerListener)
                            .waterMarkText(finalWaterMark)
                            .waterMarkImage(finalWaterMarkImage)
                            .enableCameraReverse(finalTemplateType == 1)//前置摄像头展示蒙层
                            .enableCameraModel(finalTemplateType == 2, list, finalStartNum) //展示车型模板列表 ,如果存在
                            .enableSaveAlubm(finalSaveAlbum)
                            .start(context, PhoenixOption.TYPE_TAKE_PICTURE);
                } else if (id == R.id.baselib_pick_photo) {
                    //相册
                    if (!TextUtils.isEmpty(albumProtocol)) {
                        //使用协议回调
                        try {
                            // The album counterpart of the take-photo protocol path; the result is
                            // wrapped under "albumCustom".
                            Router.parse(albumProtocol).call(context, new Callback() {
                                @Override
                                public void onResult(Map<String, Object> map) {
                                    Router.invokeCallback(requestCode, Collections.singletonMap("albumCustom", map));
                                }
                            });
                        } catch (Exception e) {
                            Router.invokeCallback(requestCode, Collections.singletonMap("error", "occur exception when execute protocol:" + albumProtocol + "。 and the exception is: \n" + e.toString()));
                        }
                        return;
                    }
                    // The same setup as the direct album branch, built from the captured copies.
                    // The durations are converted from milliseconds to seconds in the same way.
                    SCPicker.with().theme(finalTheme)
                            .fileType(fileType)
                            .startPictureIndex(finalStartNum)
                            .maxPictureNumber(finalMaxPicCount)

                            .startVideoIndex(finalStartVideoNum)
                            .maxVideoNumber(finalMaxVideoNum)
                            .enablePictureBlur(finalNeedEdit == 1) //模糊
                            .enablePictureMark(finalNeedEdit == 1) //涂鸦
                            .enablePictureRotate(finalNeedEdit == 1)//旋转
                            .enableUpload(false)//不需要分割SDK单独上传.最终将返回离线图片地址
                            .enableCompress(true)//需要压缩
                            .videoSecond((int) (finalVideoMaxDuration / 1000))//录制视频秒数
                            .minVideoSecond((int) (finalVideoMinDuration / 1000))//默认0
                            .onPickerListener(onPickerListener)
                            .waterMarkText(finalWaterMark)
                            .waterMarkImage(finalWaterMarkImage)
                            .enableSaveAlubm(finalSaveAlbum)
                            .start(context, PhoenixOption.TYPE_PICK_MEDIA);
                }
            }
        };
        // This line is reached only when source is neither "camera" nor "album".
        PickerDialog.createAndShowPicDialog(context, listener);
    }
}
