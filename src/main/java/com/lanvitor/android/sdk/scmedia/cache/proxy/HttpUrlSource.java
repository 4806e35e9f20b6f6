package com.lanvitor.android.sdk.scmedia.cache.proxy;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a url from an offset, for the parts of a video that the cache does not hold yet.
 */
public class HttpUrlSource {
    private final String url;
    private HttpURLConnection connection;
    private InputStream inputStream;

    public HttpUrlSource(String url) {
        this.url = url;
    }

    /**
     * Only the url is copied. The copy starts with no connection until open is called.
     */
    public HttpUrlSource(HttpUrlSource source) {
        this.url = source.url;
    }

    public String getUrl() {
        return url;
    }

    public void open(long offset) throws ProxyCacheException {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 10 s to connect and 10 s for each read. A longer stall ends as a
            // ProxyCacheException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // An offset of 0 sends no Range header, so the server answers with the whole body.
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            inputStream = new BufferedInputStream(connection.getInputStream());
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening connection for " + url + " with offset " + offset, e);
        }
    }

    public int read(byte[] buffer) throws ProxyCacheException {
        if (inputStream == null) {
            throw new ProxyCacheException("Error reading data from " + url + ": connection is absent!");
        }
        try {
            // Returns -1 at the end of the body, as InputStream.read does.
            return inputStream.read(buffer, 0, buffer.length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading data from " + url, e);
        }
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
