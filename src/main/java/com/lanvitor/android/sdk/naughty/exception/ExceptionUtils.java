/*
 * Reports a crash in the local JS bundle and then rethrows or logs it: uploadFile reads the bundle
 * file named by RNManager, posts it as a multipart form, and handles the original exception once
 * the upload finishes or fails. A JSON reply with success equal to 1 hands the returned path to
 * RNManager.handleException and clears the bundle. A network failure also clears it through
 * deleteBundle, which removes the component's bundle directory and its updater store.
 * throwException decides the outcome only from RNManager.isDev(): development builds throw, others
 * just log the message.
 */
package com.lanvitor.android.sdk.naughty.exception;

import android.app.Application;
import android.content.Context;

import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.core.UpdaterContext;
import com.lanvitor.android.sdk.naughty.util.RNUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ExceptionUtils {

    /**
     * Sent as the "dir" form field next to the uploaded bundle.
     */
    private static final String PRE_PATH = "files/bundle_android/";

    /**
     * Content type of the raw bundle bytes in the multipart file part.
     */
    private static final MediaType MEDIA_TYPE_DATA = MediaType.parse("application/octet-stream");

    /**
     * 上传 js bundle 到服务器
     *
     * @param e throw 的异常信息
     */
    public static void uploadFile(final Exception e) {

        String bundlePath = RNManager.getInstance().getJSBundleFile();
        // With no local file to read, the exception is handled at once and nothing is uploaded.
        if (bundlePath == null || bundlePath.startsWith("http")) {
            // bundle 不存在或者是远程的 bundle 地址
            throwException(e);
            return;
        }
        try {
            RandomAccessFile file = new RandomAccessFile(bundlePath, "r");
            // The whole bundle is read into one array, and the file length is cast to int, so the
            // file must fit in a single byte array.
            byte[] datas = new byte[(int) file.length()];
            file.readFully(datas);
            RequestBody fileBody = RequestBody.create(MEDIA_TYPE_DATA, datas);
            // The form has a "file" part whose filename is the full local bundle path, plus the
            // "dir" field.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addPart(
                            Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=" + "\"" + bundlePath + "\""),
                            fileBody)
                    .addFormDataPart("dir", PRE_PATH)
                    .build();

            Request request = new Request.Builder().url("http://upload.example/upload/aliyun").post(requestBody).
                    build();
            OkHttpClient okHttpClient = new OkHttpClient();
            Call call = okHttpClient.newCall(request);
            // Keeps the outer exception reachable in onFailure, where the parameter named e is the
            // network IOException instead.
            final Exception original = e;
            // The call is asynchronous, so these callbacks run on OkHttp's background threads, and
            // a development-mode throw from throwException happens there rather than on the
            // caller's thread.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // 操作失败直接删除 bundle
                    deleteBundle();
                    // The local bundle is removed before the original exception is rethrown or
                    // logged.
                    throwException(original);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // A body that is not JSON, or lacks "success" or "path", ends in the catch
                        // below and is only logged.
                        String res = response.body().string();
                        JSONObject jsonObject = new JSONObject(res);
                        int success = jsonObject.getInt("success");
                        // Any other success value leaves the local bundle in place.
                        if (success == 1) {
                            String path = jsonObject.getString("path");
                            RNUtils.log("上传的 bundle 地址：" + path);
                            // Here e is the outer uploadFile parameter, because onResponse has no
                            // parameter with that name.
                            RNManager.getInstance().handleException(e, path);
                            // 成功之后删除
                            deleteBundle();
                        }
                    } catch (Exception ex) {
                        RNUtils.log(ex.getMessage());
                    }

                    // Reached after success, rejection or a parse error alike, so every response
                    // handles the original exception exactly once.
                    throwException(e);
                }
            });

        } catch (Exception ex) {
            // The file stream is never closed on either path, and if reading fails the read error
            // is only logged before the original exception is handled.
            RNUtils.log(ex.getMessage());
            throwException(e);
        }
    }

    /**
     * 重新抛出异常的信息
     *
     * @param e 异常
     */
    public static void throwException(Exception e) {
        // In development, unchecked exceptions are rethrown as they are and checked ones are
        // wrapped in a RuntimeException. Otherwise only the message is logged and execution
        // continues.
        if (RNManager.isDev()) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new RuntimeException(e);
            }
        } else {
            RNUtils.log("异常信息:" + e.getMessage());
        }
    }

    /**
     * 删除 bundle
     */
    public static void deleteBundle() {
        Application app = RNManager.getApplication();
        String component = RNManager.getInstance().getComponentName();
        // The bundle lives in the app-private "N3JSBundle" directory, in a subdirectory named
        // after the current component.
        File file = new File(app.getDir("N3JSBundle", Context.MODE_PRIVATE).getAbsolutePath() +
                File.separator + component);
        RNUtils.deleteDir(file);
        // The updater's stored record for the same component is cleared along with the files.
        UpdaterContext.clearStore(app, component);
    }

}
