package com.lanvitor.android.sdk.camera.plugin.utils;

import com.lanvitor.android.sdk.camera.plugin.DefaultCameraSdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a picture to the recognition service (DefaultCameraSdk's base URL) and returns its answer
 * as a map: {success, data: {field: value, ..., imageUrl}}.
 */
public class OCRUtils {

    /**
     * Blocking; call it off the main thread.
     *
     * @param imageType what the picture shows: idCard, drivingLicense, driverLicense, bankCard, ...
     */
    public static HashMap<String, Object> recognizePhoto(String imagePath, String imageType) throws IOException {
        File file = new File(imagePath);
        // Multipart form: "type" names the picture kind, and "image" carries the file, labelled
        // JPEG whatever its real format.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", imageType)
                .addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        Request request = new Request.Builder().url(DefaultCameraSdk.getRecognizeBaseUrl() + "/ocr/recognize").post(body).build();
        // The response is closed on every path.
        try (Response response = DefaultCameraSdk.getOkHttpClient().newCall(request).execute()) {
            // Non-2xx answers throw, so callers see an error rather than a map.
            if (!response.isSuccessful()) {
                throw new IOException("recognize failed: HTTP " + response.code());
            }
            return toMap(new JSONObject(response.body().string()));
        } catch (org.json.JSONException e) {
            // Unparsable bodies are reported as IOException too, so callers handle one exception
            // type.
            throw new IOException("recognize failed: " + e.getMessage());
        }
    }

    static HashMap<String, Object> toMap(JSONObject json) throws org.json.JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws org.json.JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            // Arrays become Lists, recursively, so callers see only Maps, Lists and plain values.
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toValue(((JSONArray) value).get(i)));
            }
            return list;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
