package com.lanvitor.android.sdk.scmedia.cache.proxy;

import android.content.Context;
import android.net.Uri;

import com.lanvitor.android.sdk.scmedia.cache.okdownload.DownloadTasks;
import com.lanvitor.android.sdk.scmedia.cache.proxy.download.OkHttpProxyCache;
import com.lanvitor.android.sdk.scmedia.cache.proxy.file.DiskUsage;
import com.lanvitor.android.sdk.scmedia.cache.proxy.file.FileNameGenerator;
import com.lanvitor.android.sdk.scmedia.cache.proxy.file.Md5FileNameGenerator;
import com.lanvitor.android.sdk.scmedia.cache.proxy.file.UnlimitedDiskUsage;
import com.lanvitor.android.sdk.scmedia.utils.SCMediaLog;
import com.liulishuo.okdownload.StatusUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A local HTTP server that players are pointed at instead of a video's url: it answers from the
 * cache file while the download fills it, so that what was played once plays again offline.
 */
public class HttpProxyCacheServer {
    private static final String LOG_TAG = "scmedia-cache";
    private static final String PROXY_HOST = "127.0.0.1";

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final DiskUsage diskUsage;
    private final ServerSocket serverSocket;
    private final int port;
    /**
     * At most 8 requests are served at once; the rest wait in the pool's queue.
     */
    private final ExecutorService socketProcessor = Executors.newFixedThreadPool(8);
    /**
     * There is one cache client per original url, shared by every request for that url.
     */
    private final Map<String, OkHttpProxyCache> clients = new ConcurrentHashMap<>();

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.fileNameGenerator = builder.fileNameGenerator;
        this.diskUsage = builder.diskUsage;
        cacheRoot.mkdirs();
        try {
            // Port 0 lets the system pick a free port. Binding to loopback means only this device
            // can reach the proxy. The backlog is 8.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST));
            port = serverSocket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        // The accept loop runs on a daemon thread, so it does not keep the process alive. It ends
        // once shutdown closes the socket.
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                waitForRequests();
            }
        }, "scmedia-cache-proxy");
        waiter.setDaemon(true);
        waiter.start();
    }

    /**
     * The local address that serves originalUrl through the cache, or the cache file itself when it
     * is complete.
     */
    public String getProxyUrl(String originalUrl) {
        // A complete file is returned as a file url, so the player reads it without the proxy.
        // Touching the file tells diskUsage it was used.
        if (isCached(originalUrl)) {
            File file = getCacheFile(originalUrl);
            diskUsage(file);
            return Uri.fromFile(file).toString();
        }
        return String.format(Locale.US, "http://%s:%d/%s", PROXY_HOST, port, ProxyCacheUtils.encode(originalUrl));
    }

    public boolean isCached(String originalUrl) {
        // Completion is judged by okdownload's record for this url and file name, not by whether
        // the file exists.
        return StatusUtil.isCompleted(originalUrl, cacheRoot.getAbsolutePath(), fileNameGenerator.generate(originalUrl));
    }

    public File getCacheFile(String originalUrl) {
        return new File(cacheRoot, fileNameGenerator.generate(originalUrl));
    }

    public void shutdown() {
        for (OkHttpProxyCache client : clients.values()) {
            client.shutdown();
        }
        clients.clear();
        // shutdownNow interrupts requests in progress. Closing the socket then makes accept throw,
        // which ends the accept loop.
        socketProcessor.shutdownNow();
        try {
            serverSocket.close();
        } catch (IOException e) {
            SCMediaLog.loge(LOG_TAG, "Error shutting down proxy server " + e.getMessage());
        }
    }

    private void waitForRequests() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                socketProcessor.submit(new Runnable() {
                    @Override
                    public void run() {
                        processSocket(socket);
                    }
                });
            } catch (IOException e) {
                // After shutdown, the closed socket makes accept throw; this is expected and is
                // not logged.
                if (!serverSocket.isClosed()) {
                    SCMediaLog.loge(LOG_TAG, "Error accepting a request " + e.getMessage());
                }
            }
        }
    }

    private void processSocket(Socket socket) {
        try {
            GetRequest request = GetRequest.read(socket.getInputStream());
            String url = ProxyCacheUtils.decode(request.uri);
            client(url).processRequest(request, socket);
        } catch (Exception e) {
            SCMediaLog.loge(LOG_TAG, "Error processing a request " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                SCMediaLog.loge(LOG_TAG, "Error closing a socket " + e.getMessage());
            }
        }
    }

    /**
     * Synchronized so that two first requests for the same url cannot build two clients writing to
     * one cache file.
     */
    private synchronized OkHttpProxyCache client(final String url) {
        OkHttpProxyCache client = clients.get(url);
        if (client == null) {
            client = new OkHttpProxyCache(url, getCacheFile(url), new HttpUrlSource(url));
            client.registerCacheListener(new CacheListener() {
                @Override
                public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
                    // Only a complete file is reported to diskUsage.
                    if (percentsAvailable == 100) {
                        diskUsage(cacheFile);
                    }
                }
            });
            clients.put(url, client);
        }
        return client;
    }

    private void diskUsage(File file) {
        try {
            diskUsage.touch(file);
        } catch (IOException e) {
            SCMediaLog.loge(LOG_TAG, "Error touching " + file + " " + e.getMessage());
        }
    }

    public static final class Builder {
        private File cacheRoot;
        private FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
        private DiskUsage diskUsage = new UnlimitedDiskUsage();

        /**
         * okdownload is set up here, before the server exists, because isCached reads okdownload's
         * status records.
         */
        public Builder(Context context) {
            DownloadTasks.init(context);
            this.cacheRoot = StorageUtils.getIndividualCacheDirectory(context);
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = Preconditions.checkNotNull(file);
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = Preconditions.checkNotNull(fileNameGenerator);
            return this;
        }

        public Builder diskUsage(DiskUsage diskUsage) {
            this.diskUsage = Preconditions.checkNotNull(diskUsage);
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
