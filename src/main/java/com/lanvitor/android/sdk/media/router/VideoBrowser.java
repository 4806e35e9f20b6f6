/*
 * Opens SCPicker's media browser over a JSON list of images and videos, and sends the list back
 * through Router.invokeCallback when the browser reports success. browsePhoto parses the JSON into
 * ImageAndVideo items and maps each one to a MediaEntity with online path, thumbnail and duration.
 * It takes the theme from the host app name, with a fallback, then starts browsing at currentIndex
 * with deletion optional. On success the online paths go under the key "urls"; on failure nothing
 * is sent.
 */
package com.lanvitor.android.sdk.media.router;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.media.SCPicker;
import com.lanvitor.android.sdk.media.core.PhoenixOption;
import com.lanvitor.android.sdk.media.core.listener.OnPickerListener;
import com.lanvitor.android.sdk.media.core.model.MediaEntity;
import com.lanvitor.android.sdk.media.core.model.MimeType;
import com.lanvitor.android.sdk.sdkbase.HostInfo;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 媒体浏览
 *
 */
public class VideoBrowser {
    private static final String TAG = "VideoBrowser";
    public static void  browsePhoto(Context activity, final int requestCode,
                                          String jsonStr, Integer currentIndex,
                                          Boolean enableDelete) {

        // A null string only logs and returns, so no callback is ever invoked for this request.
        if (jsonStr == null) {
            Log.e(TAG, "mediaEntities is null");
            return;
        }

        // Defaults: browsing starts at the first item and deletion is off.
        currentIndex = (currentIndex == null) ? 0 : currentIndex;
        enableDelete = (enableDelete == null) ? false : enableDelete;

        Gson gson = new Gson();
        // The TypeToken keeps the generic element type, so Gson builds ImageAndVideo objects
        // rather than generic maps.
        List<ImageAndVideo> images = gson.fromJson(jsonStr, new TypeToken<List<ImageAndVideo>>() {}.getType());

        final ArrayList<MediaEntity> mediaList = new ArrayList<>();

        for(int i = 0 ; i < images.size(); i++) {
            // Only a mediaType of exactly "image" gives the image type; any other value, including
            // null, is treated as video.
            MediaEntity mediaEntity = MediaEntity.newBuilder()
                    .fileType(TextUtils.equals(images.get(i).getMediaType(), "image") ? MimeType.ofImage() : MimeType.ofVideo())
                    .onlinePath(images.get(i).getMediaUrl())
                    .onlineThumbnailPath(images.get(i).getCover())
                    .duration(images.get(i).getDuration())
                    .build();
            mediaList.add(mediaEntity);
        }

        final String[] path = {null};

        HostInfo hostInfo = Sdk.getHostInfo();
        if (hostInfo != null) {
            path[0] = hostInfo.getAppName();
        }

        if (TextUtils.isEmpty(path[0])) {
            path[0] = "dafengche";
        }
        final Boolean finalEnableDelete = enableDelete;
        final Integer finalCurrentIndex = currentIndex;
        SCPicker.with()
                .theme(path[0])
                .enableDelete(finalEnableDelete)
                .currentIndex(finalCurrentIndex)
                .mediaList(mediaList)
                .onPickerListener(new OnPickerListener() {
                    @Override
                    public void onPickSuccess(List<MediaEntity> result) {
                        Map<String, Object> hashMap = new HashMap<>();
                        List<String> imageUrls = new ArrayList<>();
                        // Only online paths are reported, so an entry without one adds null to the
                        // list.
                        for (int i = 0; i < result.size(); i++) {
                            String onlinePath = result.get(i).getOnlinePath();
                            imageUrls.add(onlinePath);
                        }
                        hashMap.put("urls", imageUrls);
                        Router.invokeCallback(requestCode, hashMap);
                    }

                    @Override
                    public void onPickFailed(String errorMessage) {
                    }
                })
                .start(activity, PhoenixOption.TYPE_BROWSER_PICTURE);

    }

}
