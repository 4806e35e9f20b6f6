/*
 * Opens the image tagging screen for a router request. It first passes tags, tempTags, createTags
 * and a TagImageListener to the ImageTagConfig singleton through disposableConfig, and only then
 * builds and starts the TagImageActivity intent. Confirming replies with path, base64Data and
 * tags, plus btnCode 0. Retaking replies with btnCode 1 only. Errors reply with a FAILURE result
 * that carries the message.
 */
package com.lanvitor.android.sdk.media.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.media.R;
import com.lanvitor.android.sdk.media.core.util.ResponseCode;
import com.lanvitor.android.sdk.media.core.util.RouterResultUtils;
import com.lanvitor.android.sdk.media.tag.ImageTagConfig;
import com.lanvitor.android.sdk.media.tag.TagImageActivity;
import com.lanvitor.android.sdk.media.tag.TagImageListener;
import com.lanvitor.android.sdk.media.util.BitmapUtils;

import java.util.HashMap;
import java.util.List;

public class ImageRouter {

    public static void imageTag(Context context, final int requestCode, final String title, String imgBase64, List<String> tags, String createTags, Boolean tempTags) {
        //定制点位配置
        ImageTagConfig.getInstance().disposableConfig(tags, tempTags, createTags, new TagImageListener() {
            @Override
            public void onTagImageCompleteListener(final String path, final String base64Data, List<String> tags) {//确定
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("path", path);
                hashMap.put("base64Data", base64Data);
                hashMap.put("tags", tags);
                // btnCode tells the two success outcomes apart: 0 for confirm here and 1 for
                // retake below. Both are sent as ResponseCode.SUCCESS.
                hashMap.put("btnCode", 0);
                Router.invokeCallback(requestCode,
                        RouterResultUtils.generateResult(ResponseCode.SUCCESS, "", hashMap));
            }

            @Override
            public void onTagImageRestListener() {//重拍
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("btnCode", 1);
                Router.invokeCallback(requestCode,
                        RouterResultUtils.generateResult(ResponseCode.SUCCESS, "", hashMap));
            }

            @Override
            public void onTagImageErrorListener(int code, String message) {
                Router.invokeCallback(requestCode, RouterResultUtils.generateResult(ResponseCode.FAILURE, message, null));
            }
        });
        // An empty imgBase64 passes a null bitmap instead of decoding; there is no file path.
        Intent intent = TagImageActivity.createIntent(context, TextUtils.isEmpty(imgBase64)?null:BitmapUtils.base64ToBitmap(imgBase64), null);
        if (context instanceof Activity) {//如果非 Activity 类型。则需要添加 FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.phoenix_activity_in, 0);
        } else {
            // Android refuses to start an activity from a non-Activity context, such as the
            // Application, unless this flag is set. The custom enter animation is applied only on
            // the Activity branch, because overridePendingTransition exists only on Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
