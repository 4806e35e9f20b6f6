/*
 * Opens a media picker for a routed request and sends the picked media back through the router
 * callback keyed by requestCode. A single static method fills in defaults for the nullable
 * options, builds a car model list, and creates one listener that every picker path shares. The
 * pickSource string chooses the path: "camera" starts capture directly, "album" starts gallery
 * picking, and any other value shows a dialog whose two buttons start those same two kinds of
 * picker. The listener turns each picked entity into a map of strings, or sends an empty list on
 * any failure except cancellation.
 */
package com.lanvitor.android.sdk.media.router;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoUploader {
    private static final String TAG = "VideoUploader";

    /**
     * Integer flags count as on only when equal to 1. Null options get defaults: upload and
     * compress become 1 and the rest become zero or off. For example, a null needEdit becomes 0,
     * so blur, mark and rotate are all disabled.
     */
    public static void capturePic(final Context context, final int requestCode, Integer maxPicCount, Integer startPicIndex, Integer maxVideoCount, Integer startVideoIndex, String carId, String pickSource, Integer needEdit, Integer supportVideo, Integer enableUpload, Integer enableCompress, Long videoMaxDuration, String waterMark, Integer templateType, String[] camera, String[] model, String[] modelNumber) {
        if (maxPicCount == null) {
            Log.d("VideoUploader", "maxPicCount is null");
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
            needEdit = 0;
        }

        // This value is divided by 1000 with integer truncation before it reaches videoSecond, so
        // 0 stays 0 and 15500 becomes 15.
        if (videoMaxDuration == null) {
            videoMaxDuration = 0L;
        }

        if (supportVideo == null) {
            supportVideo = 0;
        }

        if (enableUpload == null) {
            enableUpload = 1;
        }

        if (enableCompress == null) {
            enableCompress = 1;
        }
        if (templateType == null) {
            templateType = 0;
        }

        List<CarModel> carModels = new ArrayList<>();

        // Car models are only built when both arrays are present and of equal length
        if (model != null && modelNumber != null && model.length == modelNumber.length) {
            // The array index i becomes the first CarModel argument, so the pair at position 0
            // gets index 0.
            for (int i = 0; i < modelNumber.length; i++){
                carModels.add(new CarModel(i, modelNumber[i], model[i]));
            }
        }
        // These final copies let the anonymous listener and the dialog click handler capture the
        // values, and the defaults above keep the unboxing from meeting a null.
        final int finalStartPicIndex = startPicIndex;
        final int _maxPicCount = maxPicCount;
        final int _maxVideoCount = maxVideoCount;
        final int _startVideoIndex = startVideoIndex;
        final int _needEdit = needEdit;
        final int _supportVideo = supportVideo;
        final int _enableUpload = enableUpload;
        final int _enableCompress = enableCompress;
        final int _templateType = templateType;
        final Long _videoMaxDuration =  videoMaxDuration;

        // The listener dismisses this dialog when a pick succeeds.
        final PhoenixLoadingDialog loadingDialog = new PhoenixLoadingDialog(context);
        final OnPickerListener onPickerListener = new OnPickerListener() {

            @Override
            public void onPickSuccess(List<MediaEntity> paths) {
                loadingDialog.dismiss();
                Map<String, Object> result = new HashMap();
                List<Map> list = new ArrayList<>();
                for (MediaEntity path : paths) {
                    Map<String, String> subData = new HashMap<>();
                    // Only entities whose file type equals the image type are labelled image, and
                    // every other type is labelled video.
                    subData.put("mediaType", path.getFileType() == MimeType.ofImage() ? "image" : "video");
                    subData.put("cover", path.getLocalThumbnailPath());
                    // String.valueOf turns a null object into the text "null", so a missing local
                    // path is sent as that text rather than left out.
                    subData.put("duration", String.valueOf(path.getDuration()));
                    subData.put("mediaUrl", path.getOnlinePath());
                    subData.put("latitude", path.getLatitude());
                    subData.put("longitude", path.getLongitude());
                    subData.put("addTime", String.valueOf(path.getCreateTime()));
                    subData.put("localPath", String.valueOf(path.getLocalPath()));
                    list.add(subData);
                }
                // The payload always has a single "medias" key, even when paths is empty.
                result.put("medias", list);
                Router.invokeCallback(requestCode, result);
            }
            // Failures deliver an empty "medias" list, so the router callback still fires; a
            // cancelled pick sends nothing.
            @Override
            public void onPickFailed(String errorMessage) {
                if (!"cancelled".equals(errorMessage)) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("medias", new ArrayList<Map>());
                    Router.invokeCallback(requestCode, result);
                }
            }
        };
        // The theme name comes from the host app, and a missing host info or an empty name falls
        // back to a fixed default.
        HostInfo hostInfo = Sdk.getHostInfo();
        String appName = null;
        if (hostInfo != null) {
            appName = hostInfo.getAppName();
        }
        if (TextUtils.isEmpty(appName)) {
            appName = "dafengche";
        }
        // The dialog's anonymous click handler needs a final copy, since appName is reassigned
        // above.
        final String finalAppName = appName;
        // TextUtils.equals accepts a null pickSource, which then falls through to the chooser
        // dialog.
        if (TextUtils.equals(pickSource, "camera")) {
            // Capture sets picture and video limits but no start indexes and no video length.
            // Camera reverse and the car model overlay are turned on only when templateType is 2,
            // and the overlay starts from the picture start index.
            SCPicker.with()
                    .theme(appName)
                    .fileType(_supportVideo == 1 ? MimeType.ofAll() : MimeType.ofImage())
                    .maxPictureNumber(_maxPicCount)
                    .maxVideoNumber(_maxVideoCount)
                    .enablePictureBlur(_needEdit == 1)
                    .enablePictureMark(_needEdit == 1)
                    .enablePictureRotate(_needEdit == 1)
                    .enableUpload(_enableUpload == 1)
                    .enableCompress(_enableCompress == 1)
                    .onPickerListener(onPickerListener)
                    .waterMarkText(waterMark)
                    .enableCameraReverse(templateType == 2)
                    .enableCameraModel(templateType == 2, carModels, finalStartPicIndex)
                    .start(context, PhoenixOption.TYPE_TAKE_PICTURE);
        } else if (TextUtils.equals(pickSource, "album")) {
            // Gallery picking is limited to videos whenever maxPicCount is 0, whatever
            // supportVideo says. Otherwise supportVideo 1 allows both types, so maxPicCount 0 with
            // supportVideo 0 still gives video only.
            SCPicker.with()
                    .theme(appName)
                    .fileType(maxPicCount == 0 ? MimeType.ofVideo() : _supportVideo == 1 ? MimeType.ofAll() : MimeType.ofImage())
                    .startPictureIndex(finalStartPicIndex)
                    .maxPictureNumber(_maxPicCount)
                    .startVideoIndex(_startVideoIndex)
                    .maxVideoNumber(_maxVideoCount)
                    .enablePictureBlur(_needEdit == 1)
                    .enablePictureMark(_needEdit == 1)
                    .enablePictureRotate(_needEdit == 1)
                    .enableUpload(_enableUpload == 1)
                    .enableCompress(_enableCompress == 1)
                    .videoSecond((int) (_videoMaxDuration / 1000))
                    .onPickerListener(onPickerListener)
                    .waterMarkText(waterMark)
                    .start(context, PhoenixOption.TYPE_PICK_MEDIA);
        } else {
            // The dialog offers the same two kinds of picker and chooses between them by the id of
            // the clicked view.
            PickerDialog.createAndShowPicDialog(context, new PickerDialog.CustomClickListener<Dialog>() {
                @Override
                public void onClick(View v) {
                    int vid = v.getId();
                    // The dialog is dismissed before any picker starts, so a click on a view other
                    // than the two buttons only closes it.
                    getCallerContext().dismiss();
                    if (vid == R.id.baselib_take_photo) {
                        SCPicker.with()
                                .theme(finalAppName)
                                .fileType(_supportVideo == 1 ? MimeType.ofAll() : MimeType.ofImage())
                                .maxPictureNumber(_maxPicCount)
                                .maxVideoNumber(_maxVideoCount)
                                .enablePictureBlur(_needEdit == 1)
                                .enablePictureMark(_needEdit == 1)
                                .enablePictureRotate(_needEdit == 1)
                                .enableUpload(_enableUpload == 1)
                                .enableCompress(_enableCompress == 1)
                                .onPickerListener(onPickerListener)
                                .waterMarkText(waterMark)
                                .enableCameraReverse(_templateType == 2)
                                .enableCameraModel(_templateType == 2, carModels, finalStartPicIndex)
                                .start(context, PhoenixOption.TYPE_TAKE_PICTURE);
                    } else if (vid == R.id.baselib_pick_photo) {
                        // The settings match the album path, except that the file type ignores
                        // maxPicCount, so a picture limit of zero does not switch this picker to
                        // video only.
                        SCPicker.with()
                                .theme(finalAppName)
                                .fileType(_supportVideo == 1 ? MimeType.ofAll() : MimeType.ofImage())
                                .startPictureIndex(finalStartPicIndex)
                                .maxPictureNumber(_maxPicCount)
                                .startVideoIndex(_startVideoIndex)
                                .maxVideoNumber(_maxVideoCount)
                                .enablePictureBlur(_needEdit == 1)
                                .enablePictureMark(_needEdit == 1)
                                .enablePictureRotate(_needEdit == 1)
                                .enableUpload(_enableUpload == 1)
                                .enableCompress(_enableCompress == 1)
                                .videoSecond((int) (_videoMaxDuration / 1000))
                                .onPickerListener(onPickerListener)
                                .waterMarkText(waterMark)
                                .start(context, PhoenixOption.TYPE_PICK_MEDIA);
                    }
                }
            });
        }
    }
}
