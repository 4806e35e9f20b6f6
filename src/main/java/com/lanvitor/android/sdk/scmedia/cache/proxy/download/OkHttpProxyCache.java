/*
 * Serves one proxied media request from a file that a background download task is still filling.
 * processRequest either opens the finished file or enqueues the download and blocks until the
 * first data or the task's end. It then writes HTTP headers built from the task's length and the
 * server's content type, and streams the body. Reads close to the downloaded part come from the
 * file: read records a needed offset and waits on a lock, which the progress callback wakes once
 * the download passes that offset. Ranges far ahead are fetched straight from the source, and
 * shutdown stops reads and cancels the task.
 */
package com.lanvitor.android.sdk.scmedia.cache.proxy.download;

import android.text.TextUtils;

import com.lanvitor.android.sdk.scmedia.cache.SCCache;
import com.lanvitor.android.sdk.scmedia.cache.okdownload.DownloadTasks;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener4Assist;
import com.lanvitor.android.sdk.scmedia.cache.proxy.CacheListener;
import com.lanvitor.android.sdk.scmedia.cache.proxy.GetRequest;
import com.lanvitor.android.sdk.scmedia.cache.proxy.HttpUrlSource;
import com.lanvitor.android.sdk.scmedia.cache.proxy.ProxyCacheException;
import com.lanvitor.android.sdk.scmedia.cache.proxy.ProxyCacheUtils;
import com.lanvitor.android.sdk.scmedia.cache.proxy.headers.HeaderInjector;
import com.lanvitor.android.sdk.scmedia.utils.SCMediaLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class OkHttpProxyCache {
    /**
     * This is the fraction of the total length that a range may start ahead of the downloaded
     * bytes and still be served from the cache (see isUseCache).
     */
    private static final float NO_CACHE_BARRIER = 0.2f;

    private DownloadTask mTask;
    /**
     * This is the cache file. It is replaced by the reused task's file when the constructor finds
     * an existing task.
     */
    private File file;
    /**
     * Opened lazily, either in processRequest for a finished task or on the first progress
     * callback. It is shared between the download callback thread and the request thread.
     */
    private RandomAccessFile dataFile;
    /**
     * A copy of this source serves requests that bypass the cache.
     */
    private HttpUrlSource seekSource;
    /**
     * Set from the first content-type response header, or guessed from the file name when the task
     * was already finished. Headers leave out Content-Type while it is empty.
     */
    private String mMime;

    private CacheListener listener;

    /**
     * Once shutdown sets this, cacheRead returns -1, which ends the streaming loop.
     */
    private volatile boolean stopped = false;
    private volatile boolean isTaskFetching = false;
    /**
     * Readers wait on this monitor for new data, and the progress callback notifies it.
     */
    private final Object waitLock = new Object();

    private HeaderInjector headerInjector;

    /**
     * Reuses a task already registered for the url, raises it to playing priority and adopts its
     * file in place of the given one. Otherwise it builds a single-connection task that writes to
     * file, with 8192-byte buffers and progress callbacks at no minimum interval, so waiting
     * readers are woken promptly.
     */
    public OkHttpProxyCache(String url, File file, HttpUrlSource sourceInfo) {
        this.file = file;
        this.seekSource = sourceInfo;
        DownloadTask task = DownloadTasks.findTaskByUrl(url);
        if (task != null) {
            task = DownloadTasks.withPriority(task, SCCache.PRIORITY_PLAYING_DOWNLOAD);
            mTask = task;
            this.file = task.getFile();
            return;
        }
        mTask = new DownloadTask.Builder(url, file)
                .setConnectionCount(1)
                .setSyncBufferIntervalMillis(SCCache.getCacheConfig().getPlaySyncBufferIntervalMillis())
                .setPriority(SCCache.PRIORITY_PLAYING_DOWNLOAD)
                .setSyncBufferSize(8192).setFlushBufferSize(8192)
                .setMinIntervalMillisCallbackProcess(0)
                .setPassIfAlreadyCompleted(false)
                .build();
    }

    public void registerCacheListener(CacheListener cacheListener) {
        this.listener = cacheListener;
    }

    /**
     * Headers must come after the status check or fetch, because the content type and the total
     * length are only known once the download has connected. The body then starts at the request's
     * range offset.
     */
    public void processRequest(GetRequest request, Socket socket) throws IOException, ProxyCacheException, InterruptedException {
        if (StatusUtil.getStatus(mTask) == StatusUtil.Status.COMPLETED) {
            dataFile = new RandomAccessFile(file, "rw");
            mMime = ProxyCacheUtils.getSupposablyMime(file.toString());
            // A finished file is reported as fully cached at once, and the task is not enqueued.
            onCachePercentsAvailableChanged(100);
        } else {
            fetchTaskMsg();
        }
        SCMediaLog.logd("scmedia-cache", "processRequest" + mTask.getId() + " - " + mTask.getUrl() + " - " + mTask.getSyncBufferIntervalMills());
        OutputStream out = new BufferedOutputStream(socket.getOutputStream());
        byte[] response = newResponseHeaders(request).getBytes("UTF-8");
        out.write(response);
        long offset = request.rangeOffset;
        if (isUseCache(request)) {
            responseWithCache(out, offset);
        } else {
            responseWithoutCache(out, offset);
        }
    }

    /**
     * The count is one. The first progress callback or the task's end releases it, and once
     * released it stays open, so any later wait returns at once.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    /**
     * The lock and the flag together mean the task is enqueued at most once per instance. Every
     * call waits, without holding the lock, until the first data or the task's end.
     */
    private void fetchTaskMsg() {
        boolean fetching;
        synchronized (this) {
            fetching = isTaskFetching;
            isTaskFetching = true;
        }
        if (fetching) {
            awaitTaskMsg();
            return;
        }
        DownloadTasks.enqueue(mTask, new SimpleDownloadListener() {

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
                // Only the first value is kept, looked up under the lower-case key.
                List<String> mimeList = responseHeaderFields.get("content-type");
                if (mimeList != null && mimeList.size() > 0) {
                    mMime = mimeList.get(0);
                }
            }

            @Override
            public void progress(DownloadTask task, long currentOffset) {
                // The file is opened on the first progress callback, and opening it releases the
                // waiting request. If opening fails, the latch stays closed until the task ends.
                if (dataFile == null) {
                    try {
                        dataFile = new RandomAccessFile(file, "rw");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (dataFile != null) {
                        SCMediaLog.logd("scmedia-cache", "DataFile countdown" + dataFile.toString());
                        countDownLatch.countDown();
                    }
                }
                // Waiting readers are woken only once the download has passed the offset the
                // current read needs. A needOffset of 0 means no read has asked yet.
                if (getNeedOffset() > 0 && getCurrentOffset() > getNeedOffset()) {
                    SCMediaLog.logd("scmedia-cache", "getCurrentOffset: " + getCurrentOffset() + " currentOffset: " + currentOffset + " getNeedOffset: " + getNeedOffset());
                    notifyNewCacheDataAvailable(currentOffset, currentOffset);
                }
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener4Assist.Listener4Model model) {
                if (StatusUtil.getStatus(mTask) == StatusUtil.Status.COMPLETED) {
                    //如果完成，则更新所以数据缓冲进度完成。
                    onCachePercentsAvailableChanged(100);
                }
                // A task that ends before any data (an error) must not leave the request waiting.
                countDownLatch.countDown();
            }
        });
        awaitTaskMsg();
    }

    /**
     * An interrupt is caught and printed here, so the caller goes on to write headers.
     */
    private void awaitTaskMsg() {
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否使用Cache
     *
     * @param request 请求数据
     * @return 是否
     */
    private boolean isUseCache(GetRequest request) {
        if (StatusUtil.getStatus(mTask) == StatusUtil.Status.COMPLETED) {
            return true;
        }
        BreakpointInfo info = StatusUtil.getCurrentInfo(mTask);
        // A whole-file request always uses the cache. A range uses it when it starts no more than
        // 20% of the total length past the downloaded bytes. With 1000 bytes in all and 300
        // downloaded, offsets up to 500 read from the cache and an offset of 600 is fetched
        // directly. A range with no breakpoint info yet is fetched directly.
        return !request.partial || (info != null && request.rangeOffset <= info.getTotalOffset() + info.getTotalLength() * NO_CACHE_BARRIER);
    }

    /**
     * 用缓存响应
     *
     * @param out    输出流
     * @param offset 偏移量
     * @throws ProxyCacheException
     * @throws IOException
     */
    private void responseWithCache(OutputStream out, long offset) throws ProxyCacheException, IOException {
        // Each read blocks until the download covers the chunk or the task stops running. It
        // returns -1 at end of file or after shutdown, which ends the loop.
        byte[] buffer = new byte[8 * 1024];
        int readBytes;
        while ((readBytes = read(buffer, offset, buffer.length)) != -1) {
            out.write(buffer, 0, readBytes);
            offset += readBytes;
        }
        out.flush();
    }

    private void responseWithoutCache(OutputStream out, long offset) throws ProxyCacheException, IOException {
        // A separate connection, opened at the offset, streams straight to the socket. None of it
        // is written to the cache file, and the connection is closed even when writing fails.
        HttpUrlSource newSourceNoCache = new HttpUrlSource(seekSource);
        try {
            newSourceNoCache.open((int) offset);
            byte[] buffer = new byte[8 * 1024];
            int readBytes;
            while ((readBytes = newSourceNoCache.read(buffer)) != -1) {
                out.write(buffer, 0, readBytes);
            }
            out.flush();
        } finally {
            newSourceNoCache.close();
        }
    }

    private String newResponseHeaders(GetRequest request) throws IOException, ProxyCacheException {
        String mime = mMime;
        boolean mimeKnown = !TextUtils.isEmpty(mime);
        BreakpointInfo info = StatusUtil.getCurrentInfo(mTask);
        // The length comes from breakpoint info while downloading and from the file itself once
        // complete. With no info yet it is 0.
        long length = info != null ? info.getTotalLength() : 0;
        if (StatusUtil.getStatus(mTask) == StatusUtil.Status.COMPLETED)
            length = dataFile.length();
        boolean lengthKnown = length >= 0;
        // For a range starting at 200 of a 1000-byte file this gives Content-Length 800 and
        // Content-Range bytes 200-999/1000.
        long contentLength = request.partial ? length - request.rangeOffset : length;
        boolean addRange = lengthKnown && request.partial;
        return new StringBuilder()
                .append(request.partial ? "HTTP/1.1 206 PARTIAL CONTENT\n" : "HTTP/1.1 200 OK\n")
                .append("Accept-Ranges: bytes\n")
                .append(lengthKnown ? format("Content-Length: %d\n", contentLength) : "")
                .append(addRange ? format("Content-Range: bytes %d-%d/%d\n", request.rangeOffset, length - 1, length) : "")
                .append(mimeKnown ? format("Content-Type: %s\n", mime) : "")
                .append("\n")
                .toString();
    }

    private String format(String pattern, Object... args) {
        // A fixed locale keeps number formatting independent of the device's default locale.
        return String.format(Locale.CHINA, pattern, args);
    }

    private long getCurrentOffset() {
        BreakpointInfo info = StatusUtil.getCurrentInfo(mTask);
        return info == null ? 0 : info.getTotalOffset();
    }

    /**
     * This is the end offset the current read waits for. The request thread writes it in read, and
     * the progress callback checks it.
     */
    private long needOffset = 0;

    private long getNeedOffset() {
        return needOffset;
    }

    private void setNeedOffset(long needOffset) {
        this.needOffset = needOffset;
    }

    /**
     * With offset 16384 and length 8192, needOffset becomes 24576 and the call waits until the
     * task has downloaded that far. The loop exits once the task is neither running nor pending,
     * and whatever is already in the file is then read. Each call also reports the current
     * percentage to the cache listener.
     */
    public int read(byte[] buffer, long offset, int adjustLength) throws ProxyCacheException {
        ProxyCacheUtils.assertBuffer(buffer, offset, adjustLength);

        setNeedOffset(adjustLength + offset);
        while ((StatusUtil.getStatus(mTask) == StatusUtil.Status.RUNNING || StatusUtil.getStatus(mTask) == StatusUtil.Status.PENDING)
                && getCurrentOffset() < getNeedOffset()) {
            SCMediaLog.logd("scmedia-cache", "wait: " + getCurrentOffset() + " offset: " + offset + " length: " + adjustLength);
            waitForSourceData();
        }
        BreakpointInfo info = StatusUtil.getCurrentInfo(mTask);
        if (info != null) {
            // 每次读取都更新缓冲进度
            int percent = (int) ((info.getTotalOffset() * 100) / info.getTotalLength());
            onCachePercentsAvailableChanged(percent);
            SCMediaLog.logd("scmedia-cache", "totalOffset: " + info.getTotalOffset() + " offset: " + offset + " length: " + adjustLength + " percent: " + percent);
        }
        return cacheRead(buffer, offset, adjustLength);
    }

    /**
     * Synchronized with shutdown, so the file is not closed during a seek and read. Returns the
     * number of bytes read, or -1 when stopped, when the file was never opened, at end of file, or
     * when the read fails.
     */
    public synchronized int cacheRead(byte[] buffer, long offset, int length) {
        if (stopped) {
            return -1;
        }
        if (dataFile != null) {
            try {
                dataFile.seek(offset);
                return dataFile.read(buffer, 0, length);
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            } catch (IndexOutOfBoundsException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * After this, every cacheRead call returns -1.
     */
    public synchronized void shutdown() {
        stopped = true;
        SCMediaLog.logd("scmedia-cache", "shutdown");
        if (dataFile != null) {
            try {
                dataFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mTask.cancel();
    }

    /**
     * The wait is timed at one second, so read rechecks the task status and offset even when no
     * progress callback notifies.
     */
    private void waitForSourceData() throws ProxyCacheException {
        synchronized (waitLock) {
            try {
                int SOURCE_READ_WAIT_TIMEOUT = 1000;
                waitLock.wait(SOURCE_READ_WAIT_TIMEOUT);
            } catch (InterruptedException e) {
                // An interrupt becomes a ProxyCacheException, which ends the read.
                throw new ProxyCacheException("Waiting source data is interrupted!", e);
            }
        }
    }

    private void notifyNewCacheDataAvailable(long cacheAvailable, long sourceAvailable) {
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    /**
     * Reports the task's own file and url. It does nothing until a listener is registered.
     */
    protected void onCachePercentsAvailableChanged(int percentsAvailable) {
        if (listener != null) {
            listener.onCacheAvailable(mTask.getFile(), mTask.getUrl(), percentsAvailable);
        }
    }
}
