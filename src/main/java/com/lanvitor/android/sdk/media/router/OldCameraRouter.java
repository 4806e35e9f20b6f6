/*
 * Opens CameraActivity to take one picture for a router request, and returns it either as base64
 * or as the path of a saved file. It registers empty picker callbacks on SCPicker and gives
 * TakePicConfig a TYPE_TAKE_PICTURE callback that receives the raw picture bytes and their
 * rotation. That callback turns the bytes into a rotated Bitmap. It then either encodes the Bitmap
 * or saves it and resolves the file path, replying through Router.invokeCallback. A null Bitmap or
 * a null saved Uri produces a FAILURE result.
 */
package com.lanvitor.android.sdk.media.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.media.R;
import com.lanvitor.android.sdk.media.SCPicker;
import com.lanvitor.android.sdk.media.core.listener.OnPickerListener;
import com.lanvitor.android.sdk.media.core.model.MediaEntity;
import com.lanvitor.android.sdk.media.core.util.ResponseCode;
import com.lanvitor.android.sdk.media.core.util.RouterResultUtils;
import com.lanvitor.android.sdk.media.ui.camera.CameraActivity;
import com.lanvitor.android.sdk.media.ui.camera.TakePicConfig;
import com.lanvitor.android.sdk.media.util.BitmapUtils;
import com.lanvitor.takephoto.utils.ImageUtils;
import com.lanvitor.android.sdk.media.util.UriUtils;

import java.util.HashMap;
import java.util.List;

public class OldCameraRouter {
  public static void takePic(Context context, final int requestCode, Boolean returnBitmap) {
    // A null returnBitmap counts as false, so by default the picture is saved and its path is
    // returned.
    final boolean base64Flag = returnBitmap == null ? false : returnBitmap.booleanValue();

    // Both callbacks are empty, so the reply for requestCode comes only from the TakePicConfig
    // callback below.
    SCPicker.with().onPickerListener(new OnPickerListener() {
      @Override
      public void onPickSuccess(List<MediaEntity> arrayList) {
      }

      @Override
      public void onPickFailed(String message) {

      }
    });

    //拍照配置
    TakePicConfig.getInstance().disposableConfig(TakePicConfig.TYPE_TAKE_PICTURE, -1, (byte[] data, int rotation) -> {
      Bitmap bitmap = ImageUtils.roatePic(rotation, data, context);
      if (bitmap == null) {
        Router.invokeCallback(requestCode,
          RouterResultUtils.generateResult(ResponseCode.FAILURE, "图片结果获取失败", null));
        return;
      }
      HashMap<String, Object> hashMap = new HashMap<>();
      // In base64 mode the Bitmap is encoded directly and no file is written.
      if (base64Flag) {
        hashMap.put("base64Data", BitmapUtils.bitmapToBase64(bitmap));
        Router.invokeCallback(requestCode,
          RouterResultUtils.generateResult(ResponseCode.SUCCESS, "", hashMap));
      } else {
        Uri uri = ImageUtils.savePic(context, bitmap, true);
        // A failed save gives the same FAILURE message as a failed decode, so the caller cannot
        // tell the two apart.
        if (uri == null) {
          Router.invokeCallback(requestCode,
            RouterResultUtils.generateResult(ResponseCode.FAILURE, "图片结果获取失败", null));
          return;
        }
        // The saved Uri is turned into a filesystem path, and that path is what goes back under
        // "path".
        final String path = UriUtils.getRealPathFromUri_AboveApi19(context, uri);
        hashMap.put("path", path);
        Router.invokeCallback(requestCode,
          RouterResultUtils.generateResult(ResponseCode.SUCCESS, "", hashMap));
      }
    });

    Intent intent = new Intent(context, CameraActivity.class);
    if (context instanceof Activity) {//如果非 Activity 类型。则需要添加 FLAG_ACTIVITY_NEW_TASK
      context.startActivity(intent);
      ((Activity) context).overridePendingTransition(R.anim.phoenix_activity_in, 0);
    } else {
      // Android refuses to start an activity from a non-Activity context without this flag. The
      // animation can only be set on the Activity branch.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }
}
