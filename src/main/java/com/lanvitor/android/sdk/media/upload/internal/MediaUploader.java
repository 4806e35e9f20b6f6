package com.lanvitor.android.sdk.media.upload.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvitor.android.sdk.media.SCPicker;
import com.lanvitor.android.sdk.media.core.listener.OnProcessorListener;
import com.lanvitor.android.sdk.media.core.model.MediaEntity;
import com.lanvitor.android.sdk.media.core.model.MimeType;
import com.lanvitor.android.sdk.media.model.ProgressRequestBody;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a media file as multipart "file" to the upload host and reads the address it is served
 * at from the answer {"code":0,"data":{"url":...,"thumbnailUrl":...}}.
 */
public final class MediaUploader {
    /**
     * Carries the account token. An explicit token wins over the account's.
     */
    private static final String TOKEN_HEADER = "Lanvitor-Security-Token";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * At most three async uploads run at once; further ones queue in order.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * All listener callbacks go through this handler, so they run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MediaUploader() {
    }

    /**
     * Uploads on the calling thread; the entity comes back with its online path, which stays
     * empty when the upload failed.
     */
    public static MediaEntity syncUploadMedia(String host, MediaEntity media, String token, Map<String, String> headers) {
        // Every failure ends here, so a sync caller can only tell failure by the still-empty
        // online path.
        try {
            upload(host, media, token, headers, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return media;
    }

    /**
     * Uploads on a worker thread and reports on the main thread.
     */
    public static void asyncUploadMedia(final String host, final MediaEntity media, final String token, final Map<String, String> headers, final OnProcessorListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Posted from the worker before the upload starts. Since this one handler runs
                // posts in order, onStart always comes before any progress, success or failure.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(media);
                    }
                });
                // Exactly one of onSuccess and onFailed follows onStart.
                try {
                    upload(host, media, token, headers, listener);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(media);
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // The message may be null for exceptions thrown without one.
                            listener.onFailed(e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * The given host, else the host app's uploader's.
     */
    public static String resolveHost(String host) {
        // An empty host counts as none, the same as null.
        if (TextUtils.isEmpty(host) && SCPicker.with().getMediaUploader() != null) {
            host = SCPicker.with().getMediaUploader().getHost();
        }
        return host;
    }

    private static void upload(String host, MediaEntity media, String token, Map<String, String> headers, final OnProcessorListener listener) throws Exception {
        host = resolveHost(host);
        if (TextUtils.isEmpty(host)) {
            throw new IllegalStateException("no upload host");
        }
        String path = media.getFinalPath();
        File file = path == null ? null : new File(path);
        // A null path, a directory or a missing file is rejected before any network call.
        if (file == null || !file.isFile()) {
            throw new IllegalArgumentException("no file to upload: " + path);
        }
        String mime = media.getFileType() == MimeType.ofImage() ? "image/*"
                : media.getFileType() == MimeType.ofAudio() ? "audio/*" : "video/*";
        RequestBody fileBody = RequestBody.create(MediaType.parse(TextUtils.isEmpty(media.getMimeType()) ? mime : media.getMimeType()), file);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), new ProgressRequestBody(fileBody, new ProgressRequestBody.Listener() {
                    @Override
                    public void onProgress(final int progress) {
                        if (listener != null) {
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(progress);
                                }
                            });
                        }
                    }
                }))
                .build();
        // The explicit token first, else the account's. With neither, no token header is sent.
        if (TextUtils.isEmpty(token) && Sdk.getLazyPattern() != null && Sdk.getLazyPattern().getAccountInfo() != null) {
            token = Sdk.getLazyPattern().getAccountInfo().getToken();
        }
        Request.Builder request = new Request.Builder().url(host).post(body);
        if (!TextUtils.isEmpty(token)) {
            request.header(TOKEN_HEADER, token);
        }
        // Caller headers are set last, and header() replaces any of the same name, the token
        // header included.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        // Blocking call. Network errors propagate as IOException.
        Response response = CLIENT.newCall(request.build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IllegalStateException("upload failed: HTTP " + response.code());
            }
            // The body is read only after a 2xx status. Non-JSON or non-object answers throw here.
            JsonObject answer = new JsonParser().parse(response.body().string()).getAsJsonObject();
            if (answer.get("code").getAsInt() != 0) {
                throw new IllegalStateException("upload failed: " + answer);
            }
            JsonObject data = answer.getAsJsonObject("data");
            // "url" must be present. "thumbnailUrl" is optional; without it the old thumbnail path
            // is kept.
            media.setOnlinePath(data.get("url").getAsString());
            if (data.has("thumbnailUrl")) {
                media.setOnlineThumbnailPath(data.get("thumbnailUrl").getAsString());
            }
        } finally {
            // Closed on every path, including the throwing ones, so the connection is released.
            response.close();
        }
    }
}
