package com.lanvitor.android.sdk.scmedia.cache.cover;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.lanvitor.android.sdk.scmedia.cache.SCCache;
import com.lanvitor.android.sdk.scmedia.utils.SCMediaLog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads a video's frame and duration, and its size from the server, off the main thread; answers
 * on the main thread.
 */
public class CoverManager {
    private static final CoverManager INSTANCE = new CoverManager();
    /**
     * There is a single worker thread, so covers and header lookups run one at a time, in the
     * order they were asked.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface CoverCallback {
        void onBitmapBack(String videoUrl, Bitmap bitmap);

        void onDurationBack(long duration);
    }

    public interface HeaderCallback {
        void onHeaderBack(long headerSize);
    }

    public static CoverManager getInstance() {
        return INSTANCE;
    }

    /**
     * The frame at startUs (the nearest key frame for a preview), read from the cache file when it
     * is complete.
     */
    public void getCoverBitmap(final String videoUrl, final long startUs, final boolean preview, final CoverCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap bitmap = null;
                long duration = 0;
                try {
                    // The source is chosen in this order: the complete cache file, then a local
                    // path, then the url read over the network.
                    if (SCCache.isInit() && SCCache.isCached(videoUrl)) {
                        retriever.setDataSource(SCCache.getCacheFile(videoUrl).getAbsolutePath());
                    } else if (new File(videoUrl).exists()) {
                        retriever.setDataSource(videoUrl);
                    } else {
                        retriever.setDataSource(videoUrl, new HashMap<String, String>());
                    }
                    // OPTION_CLOSEST_SYNC takes the nearest key frame, which is cheaper to decode.
                    // OPTION_CLOSEST gives the exact frame. startUs is in microseconds.
                    bitmap = retriever.getFrameAtTime(startUs, preview ? MediaMetadataRetriever.OPTION_CLOSEST_SYNC : MediaMetadataRetriever.OPTION_CLOSEST);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    duration = time == null ? 0 : Long.parseLong(time);
                } catch (RuntimeException e) {
                    SCMediaLog.loge("scmedia-cache", "cover of " + videoUrl + ": " + e.getMessage());
                } finally {
                    // release is wrapped so that a failure there cannot stop the answer from being
                    // posted.
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                final Bitmap frame = bitmap;
                final long length = duration;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Duration is delivered before the bitmap. Both arrive on the main thread,
                        // even after a failure.
                        callback.onDurationBack(length);
                        callback.onBitmapBack(videoUrl, frame);
                    }
                });
            }
        });
    }

    /**
     * The video's size in bytes from its server's headers, or -1.
     */
    public void getHeader(final String videoUrl, final HeaderCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The -1 stays when the request fails. getContentLengthLong also gives -1 when the
                // server sends no length.
                long size = -1;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(videoUrl).openConnection();
                    // HEAD asks for headers only, so no body is downloaded.
                    connection.setRequestMethod("HEAD");
                    size = connection.getContentLengthLong();
                    connection.disconnect();
                } catch (Exception e) {
                    SCMediaLog.loge("scmedia-cache", "size of " + videoUrl + ": " + e.getMessage());
                }
                final long headerSize = size;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onHeaderBack(headerSize);
                    }
                });
            }
        });
    }
}
