package com.lanvitor.android.sdk.camera.plugin.utils;

import com.lanvitor.android.sdk.camera.plugin.DefaultCameraSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a picture to the camera SDK's service and returns the URL it is served under.
 */
public class UploadUtils {

    /**
     * Blocking; call it off the main thread.
     */
    public static String syncPutObjectFromFile(String imagePath) throws IOException {
        File file = new File(imagePath);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        // Same base URL as recognition.
        Request request = new Request.Builder().url(DefaultCameraSdk.getRecognizeBaseUrl() + "/upload").post(body).build();
        try (Response response = DefaultCameraSdk.getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("upload failed: HTTP " + response.code());
            }
            // A body without a "url" field throws JSONException, which is reported as IOException.
            return new JSONObject(response.body().string()).getString("url");
        } catch (JSONException e) {
            throw new IOException("upload failed: " + e.getMessage());
        }
    }
}
