/*
 * Uploads one local image and returns its online URL, or an empty string when the upload gives no
 * entity or no online path. open uses the fixed default address unless the SCPicker configuration
 * has a MediaUploader reporting a non-empty host. It then passes the chosen host to uploadSync.
 */
package com.lanvitor.android.sdk.media.router;

import android.text.TextUtils;

import com.lanvitor.android.sdk.media.SCPicker;
import com.lanvitor.android.sdk.media.core.PhoenixOption;
import com.lanvitor.android.sdk.media.core.model.MediaEntity;
import com.lanvitor.android.sdk.media.core.model.MimeType;
import com.lanvitor.android.sdk.media.upload.internal.MediaUploader;

public class UploadImageRouter {

    public static String open(String imagePath) {

        //其他项目宿主 域名
        String host = "http://media-upload.example/upload";

        PhoenixOption phoenixOption = SCPicker.with();

        if (phoenixOption.getMediaUploader() != null) {
            if (!TextUtils.isEmpty(phoenixOption.getMediaUploader().getHost())) {
                host = phoenixOption.getMediaUploader().getHost();
            }
        }

       return uploadSync(host, imagePath);

    }

    //同步返回
    public static String uploadSync(String url, final String imgPath) {

        // Wraps the path as an image entity and reads the uploaded entity straight from the return
        // value; both trailing arguments are null.
        MediaEntity entity = MediaUploader.syncUploadMedia(url, MediaEntity.newBuilder()
                .fileType(MimeType.ofImage())
                .localPath(imgPath)
                .build(), null, null);

        if (entity == null) {
            return "";
        }
        String onlinePath = entity.getOnlinePath();
        if (TextUtils.isEmpty(onlinePath)) {
            return "";
        } else {
            return onlinePath;
        }
    }
}
