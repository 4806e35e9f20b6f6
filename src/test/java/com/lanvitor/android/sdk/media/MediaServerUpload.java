package com.lanvitor.android.sdk.media;

import com.lanvitor.android.sdk.media.server.MediaServer;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Puts a file on the media server as another client would, for the tests that need one there. */
final class MediaServerUpload {
  /**
   * Holds only the most recent upload, so read it right after your own upload.
   */
  static String lastUrl;

  static void upload(MediaServer server, File file) throws Exception {
    RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
    try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/upload").post(body).build()).execute()) {
      String json = response.body().string();
      // Pulls "url" out of the JSON reply. If the field is missing, replaceAll matches nothing and
      // the whole body is returned.
      lastUrl = json.replaceAll(".*\"url\":\"([^\"]*)\".*", "$1");
    }
  }
}
