/*
 * Uploads a list of local media files, described as JSON, through MediaUploader. Each file's
 * events go back over the router under one requestCode. Every entry becomes a MediaEntity, an
 * image when mediaType is "image" and a video otherwise, and gets its own listener that carries
 * its index in the list. Progress events are sent with false as the third argument. Success and
 * failure events share a counter kept in a one-element list. The event that brings that counter to
 * the number of entries is sent with true instead.
 */
package com.lanvitor.android.sdk.media.router;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.media.core.listener.OnProcessorListener;
import com.lanvitor.android.sdk.media.core.model.MediaEntity;
import com.lanvitor.android.sdk.media.core.model.MimeType;
import com.lanvitor.android.sdk.media.upload.internal.MediaUploader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MediaUpload {
    private static final String TAG = "MediaUploader";

    public static void uploadMedia(final int requestCode, String mediaEntities) {
        // A null JSON string is only logged, and nothing is sent back for requestCode.
        if (mediaEntities == null) {
            Log.e(TAG, "mediaEntities is null");
            return;
        }
        List<MediaResultEntity> entities = new Gson().fromJson(mediaEntities, new TypeToken<List<MediaResultEntity>>() {
        }.getType());


        //用List容器替换int,利用其获取引用的能力
        final List<Integer> invokeNumberList = Arrays.asList(0);

        for (int i = 0; i < entities.size(); i++) {
            MediaResultEntity resultEntity = entities.get(i);

            MediaEntity mediaEntity = MediaEntity.newBuilder()
                    .localPath(resultEntity.getPath())
                    .fileType(TextUtils.equals(resultEntity.getMediaType(), "image") ?
                            MimeType.ofImage() : MimeType.ofVideo())
                    .build();

            // The loop variable is copied into a final local so that each listener reports the
            // position of its own entity.
            final int index = i;
            MediaUploader.asyncUploadMedia(null, mediaEntity, null, null, new OnProcessorListener() {

                @Override
                public void onProgress(int progress) {
                    Log.e("Test", progress + "");
                    HashMap<String, Object> hashMap = new HashMap<>(2);
                    hashMap.put("option", "onProgress");
                    hashMap.put("index", index);
                    // Progress arrives as 0–100 and is sent as a fraction. For example, 37 becomes
                    // 0.37f, is formatted as "0.37" and parsed back to 0.37. Locale.US keeps the
                    // decimal point a dot, so Float.parseFloat can read the text even when the
                    // device locale uses a comma.
                    hashMap.put("percent", Float.parseFloat(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(progress * 0.01f)));
                    Router.invokeCallback(requestCode, hashMap, false);
                }

                @Override
                public void onStart(MediaEntity media) {

                }

                @Override
                public void onSuccess(MediaEntity mediaEntity) {
                    HashMap<String, Object> hashMap = new HashMap<>(10);
                    hashMap.put("option", "onSuccess");
                    hashMap.put("index", index);
                    // 1 marks a finished upload on the same 0–1 scale as onProgress; onFailed uses
                    // -1.
                    hashMap.put("percent", 1);

                    hashMap.put("mediaType", mediaEntity.getFileType() == MimeType.ofImage() ? "image" : "video");
                    hashMap.put("cover", mediaEntity.getOnlineThumbnailPath());
                    hashMap.put("duration", String.valueOf(mediaEntity.getDuration()));
                    hashMap.put("mediaUrl", mediaEntity.getOnlinePath());
                    hashMap.put("latitude", mediaEntity.getLatitude());
                    hashMap.put("longitude", mediaEntity.getLongitude());
                    hashMap.put("addTime", String.valueOf(mediaEntity.getCreateTime()));
                    Integer finishedCount = invokeNumberList.get(0);
                    // With 3 entries, the first two finishing events raise the counter to 1 and
                    // then 2 and are sent with false. The third sees 2+1 >= 3 and is sent with
                    // true.
                    if ((finishedCount + 1) >= entities.size()) {
                        Router.invokeCallback(requestCode, hashMap, true);
                    } else {
                        invokeNumberList.set(0, finishedCount + 1);
                        Router.invokeCallback(requestCode, hashMap, false);
                    }
                }

                @Override
                public void onFailed(String errorMsg) {
                    HashMap<String, Object> hashMap = new HashMap<>(2);
                    hashMap.put("option", "onFailed");
                    hashMap.put("index", index);
                    hashMap.put("percent", -1);
                    // Failures count toward completion exactly like successes, so the closing
                    // event can be a failure.
                    Integer finishedCount = invokeNumberList.get(0);
                    if ((finishedCount + 1) >= entities.size()) {
                        Router.invokeCallback(requestCode, hashMap, true);
                    } else {
                        invokeNumberList.set(0, finishedCount + 1);
                        Router.invokeCallback(requestCode, hashMap, false);
                    }
                }
            });
        }
    }
}
