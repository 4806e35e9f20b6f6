/*
 * Starts the camera in tagging mode for a router request. It gives tags, tempTags, createTags and
 * a TagImageListener to ImageTagConfig, registers empty SCPicker callbacks, and sets TakePicConfig
 * to TYPE_TAG_PICTURE with no picture callback. It then opens CameraActivity. In the shown code,
 * the reply for requestCode comes only from the tag listener. Confirming returns path, base64Data
 * and tags with btnCode 0. Retaking returns btnCode 1. Errors become FAILURE with the message.
 */
package com.lanvitor.android.sdk.media.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.media.R;
import com.lanvitor.android.sdk.media.SCPicker;
import com.lanvitor.android.sdk.media.core.listener.OnPickerListener;
import com.lanvitor.android.sdk.media.core.model.MediaEntity;
import com.lanvitor.android.sdk.media.core.util.ResponseCode;
import com.lanvitor.android.sdk.media.core.util.RouterResultUtils;
import com.lanvitor.android.sdk.media.tag.ImageTagConfig;
import com.lanvitor.android.sdk.media.tag.TagImageListener;
import com.lanvitor.android.sdk.media.ui.camera.CameraActivity;
import com.lanvitor.android.sdk.media.ui.camera.TakePicConfig;

import java.util.HashMap;
import java.util.List;

public class PictureLabelRouter {

  public static void imageTag(Context context, final int requestCode, String createTags, List<String> tags, Boolean tempTags) {
    //定制点位配置
    ImageTagConfig.getInstance().disposableConfig(tags, tempTags, createTags, new TagImageListener() {
      @Override
      public void onTagImageCompleteListener(final String path, final String base64Data, List<String> tags) {//确定
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("path", path);
        hashMap.put("base64Data", base64Data);
        hashMap.put("tags", tags);
        // btnCode separates confirm (0) from retake (1). Both replies use ResponseCode.SUCCESS.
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

    // Both picker callbacks are left empty, so picker events send nothing back for this request.
    SCPicker.with().onPickerListener(new OnPickerListener() {
      @Override
      public void onPickSuccess(List<MediaEntity> arrayList) {

      }

      @Override
      public void onPickFailed(String message) {
      }
    });

    // No picture callback is passed, so a captured picture is not reported here; the tag listener
    // above sends the reply.
    TakePicConfig.getInstance()
      .disposableConfig(TakePicConfig.TYPE_TAG_PICTURE, 1, null);

    Intent intent = new Intent(context, CameraActivity.class);
    if (context instanceof Activity) {//如果非 Activity 类型。则需要添加 FLAG_ACTIVITY_NEW_TASK
      context.startActivity(intent);
      ((Activity) context).overridePendingTransition(R.anim.phoenix_activity_in, 0);
    } else {
      // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or Android refuses to start the
      // activity. The animation is applied only when the context is an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }
}
