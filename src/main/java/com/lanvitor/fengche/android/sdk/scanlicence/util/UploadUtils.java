package com.lanvitor.fengche.android.sdk.scanlicence.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvitor.fengche.android.sdk.scanlicence.ScanLicenceManager;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a photo to the recognition server's object store under its MD5, so the OCR call can
 * name it by URL.
 */
public class UploadUtils {

    /**
     * Objects are PUT to {recognizeBaseUrl}upload/{md5}.jpg.
     */
    public static final String UPLOAD_API = "upload/";
    private static final String TAG = UploadUtils.class.getSimpleName();
    /**
     * One shared instance, also handed out by getGson.
     */
    private static final Gson GSON = new Gson();

    private final OkHttpClient mClient;
    private final String mMd5;
    private final String mPath;

    private UploadUtils(OkHttpClient client, String md5, String path) {
        mClient = client;
        mMd5 = md5;
        mPath = path;
    }

    public static UploadUtils getInstance(OkHttpClient client, String md5, String path) {
        return new UploadUtils(client, md5, path);
    }

    public static Gson getGson() {
        return GSON;
    }

    /**
     * Blocks until the upload ends; returns the stored object's URL from the standard answer
     * {"success": true, "data": url}, or null on any failure.
     */
    public String syncPutObjectFromLocalFile() {
        // Naming the object by its MD5 makes the same photo always map to the same object URL.
        Request request = new Request.Builder()
                .url(ScanLicenceManager.getRecognizeBaseUrl() + UPLOAD_API + mMd5 + ".jpg")
                .put(RequestBody.create(MediaType.parse("image/jpeg"), new File(mPath)))
                .build();
        try (Response response = mClient.newCall(request).execute()) {
            // A 2xx answer with no body counts as a failure, like any HTTP error.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // Gson gives null for an empty body, which is checked next.
            JsonObject answer = GSON.fromJson(response.body().string(), JsonObject.class);
            if (answer == null) {
                return null;
            }
            JsonElement data = answer.get("data");
            // "success" must be present and true, and "data" present and not JSON null. A
            // non-boolean "success" throws and ends up in the catch below.
            if (!answer.has("success") || !answer.get("success").getAsBoolean() || data == null || data.isJsonNull()) {
                return null;
            }
            return data.getAsString();
        } catch (Exception e) {
            Log.e(TAG, "upload failed", e);
            return null;
        }
    }
}
