/*
 * Saves images received as Base64 to the device gallery and shares them through the share engine.
 * The router-facing save and share methods strip any data-URI prefix, then decode and write the
 * image on a new thread. They report results by toast on the UI thread when the context is an
 * Activity. base64ToBitmap does the decoding, and saveImageToGallery does the file write,
 * MediaStore insert and media scan that both flows rely on. Share deletes its saved file once the
 * share engine reports completion, error or cancel.
 */
package com.lanvitor.android.sdk.pureshare.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.shareimp.WechatShareActionImp;
import com.lanvitor.android.sdk.widget.toast.SCToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class BitmapUtil {
    public static class RouterUtil {

        public static void save(final Context context, final int requestCode, String base64) {
            // Keeps only the text after the last comma, so "data:image/png;base64,AAAA" becomes
            // "AAAA", while a bare Base64 string with no comma passes through unchanged.
            String[] strings = base64.split(",");
            final String base64Data = strings.length > 1 ? strings[strings.length - 1] : base64;

            // Decoding and disk writes run off the calling thread, and no handle to the thread is
            // kept.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = BitmapUtil.base64ToBitmap(base64Data);
                    if (bitmap == null) {
                        // A failed decode still goes through callbackSave, so the router callback
                        // fires on every outcome of save.
                        callbackSave(context, requestCode, false);
                        return;
                    }

                    String path = BitmapUtil.saveImageToGallery(context, bitmap);
                    callbackSave(context, requestCode, !TextUtils.isEmpty(path));
                }
            }).start();
        }

        public static void share(final Context context, final int requestCode, String base64, final String shareType) {
            String[] strings = base64.split(",");
            final String base64Data = strings.length > 1 ? strings[strings.length - 1] : base64;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = BitmapUtil.base64ToBitmap(base64Data);
                    if (bitmap == null) {
                        // Share never calls the router callback, and the requestCode goes unused.
                        // With a non-Activity context, a failure gives no feedback at all.
                        if (context instanceof Activity) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SCToast.toast(context, "", "分享失败", 2000);
                                }
                            });
                        }
                        return;
                    }

                    String path = BitmapUtil.saveImageToGallery(context, bitmap);
                    if (TextUtils.isEmpty(path)) {
                        if (context instanceof Activity) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SCToast.toast(context, "", "分享失败", 2000);
                                }
                            });
                        }
                        return;
                    }
                    final File file = new File(path);

                    // The saved file stays on disk until the share engine reports complete, error
                    // or cancel; each callback runs the base handling first and then deletes the
                    // file.
                    WechatShareActionImp shareAction = new WechatShareActionImp() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            file.delete();
                        }

                        @Override
                        public void onError(String message) {
                            super.onError(message);
                            file.delete();
                        }

                        @Override
                        public void onCancel() {
                            super.onCancel();
                            file.delete();
                        }
                    };

                    // Only "friend" and "circle" start a share. Any other type leaves the saved
                    // file in place and shows no toast.
                    switch (shareType) {
                        case "friend":
                            ShareEngine.shareToWeChatFriend(context, path, shareAction);
                            break;
                        case "circle":
                            ShareEngine.shareToWeChatCircle(context, path, shareAction);
                            break;
                    }
                }
            }).start();
        }

        private static void callbackSave(final Context context, int code, boolean isSuccess) {
            final String toastType;
            final String content;

            if (isSuccess) {
                toastType = "done";
                content = "图片已保存";
            } else {
                toastType = "";
                content = "图片保存失败";
            }

            // The callback gets an empty map whether or not the save worked, so callers learn that
            // it finished but not how. The toast is the only sign of success.
            Router.invokeCallback(code, Collections.emptyMap());
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SCToast.toast(context, toastType, content, 2000);
                    }
                });
            }
        }

    }

    public static Bitmap base64ToBitmap(String base64) {
        // Malformed Base64 and bytes that are not an image both give null.
        byte[] decode;
        try {
            decode = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    public static String saveImageToGallery(Context context, Bitmap bmp) {
        String storePath = null;
        // The folder is named after the host app and sits directly under the external storage
        // root. mkdir creates only that last level, and if it fails the method returns null.
        String brand = Sdk.getHostInfo().getAppName();
        File appDir = new File(Environment.getExternalStorageDirectory(), brand);
        if (!appDir.exists() && !appDir.mkdir()) {
            return storePath;
        }
        String fileName = "IMG_" + System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // 通过io流的方式来压缩保存图片
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // storePath is set only after the stream closes, so both catch branches return null.
            storePath = file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return storePath;
        } catch (IOException e) {
            e.printStackTrace();
            return storePath;
        }

        try {
            // insertImage adds the written file to the system image store. If it fails, the method
            // returns null even though the file remains on disk.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), storePath, fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // 最后通知图库更新
        Uri parse = Uri.parse("file://" + storePath);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, parse);
        context.sendBroadcast(intent);

        return storePath;
    }
}
