/*
 * Fetches the server's time with a single POST on a new background thread and reports it together
 * with the measured request interval. The interval covers only connecting, getting the response
 * code and reading the body; opening the connection happens before the clock starts. Any failure
 * (network, non-200 status, JSON, missing or false "success") is printed and swallowed, and the
 * listener still receives a null server time. For HTTPS, each connection gets a fresh TLS socket
 * factory backed by the platform's default trust manager.
 */
package com.lanvitor.android.sdk.clocksync;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

final class DefaultClockSyncServer implements ClockSyncServer {
    private final String mApiUrl;

    public DefaultClockSyncServer(String apiUrl) {
        // Throws NullPointerException for a null URL.
        mApiUrl = apiUrl.trim();
    }

    @Override
    public void startSyncTime(final OnTimeResponse listener) {
        // One thread per call, so the network work stays off the caller's thread. The listener is
        // called on this thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                MonotonicClock.Interval interval = null;
                Long serverTime = null;
                try {
                    HttpURLConnection http = openHttpUrlConnection("POST", mApiUrl);
                    ByteArrayOutputStream out = new ByteArrayOutputStream(330);
                    // Started after the connection is opened so that URL parsing and setup are not
                    // counted in the round trip.
                    MonotonicClock start = MonotonicClock.get();
                    int code = connectToServerWriteAndRead(http, null, null, out);
                    // Set before the status check, so a non-200 reply still reports its interval
                    // alongside a null time.
                    interval = start.tillNow();
                    if (code == HttpURLConnection.HTTP_OK) {
                        JSONObject json = new JSONObject(out.toString("utf-8"));
                        // The success field is read as a string, and Boolean.valueOf accepts only
                        // "true", ignoring case. A missing field makes getString throw, which
                        // lands in the catch below.
                        if (Boolean.valueOf(json.getString("success"))) {
                            json = json.getJSONObject("data");
                            // The data.time string must parse as a long. Otherwise
                            // NumberFormatException leaves serverTime null.
                            serverTime = Long.valueOf(json.getString("time"));
                        } else {
                            throw new IllegalArgumentException("success is false or missing");
                        }
                    } else {
                        throw new IllegalArgumentException("http code is not 200");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Called after both success and failure, so the caller decides whether to retry.
                if (listener != null) {
                    listener.onTimeResponse(serverTime, interval);
                }
            }
        };

        thread.start();
    }

    private static HttpURLConnection openHttpUrlConnection(String method, String url) throws IOException {
        URL urlObj = new URL(url);
        HttpURLConnection http = (HttpURLConnection) urlObj.openConnection();
        http.setRequestMethod(method);
        // Five-second limits for both connecting and reading keep a stalled server from holding
        // the thread indefinitely.
        http.setConnectTimeout(5000);
        http.setReadTimeout(5000);
        http.setDoInput(true);
        http.setDoOutput(true);
        http.setUseCaches(false);
        http.setRequestProperty("Connection", "Keep-Alive");
        // Plain HTTP connections are left unchanged. Only HTTPS gets the explicit socket factory.
        if (http instanceof HttpsURLConnection) {
            X509TrustManager defaultTrustManager = systemDefaultTrustManager();
            SSLSocketFactory sslSocketFactory = tlsSocketFactory(defaultTrustManager);
            ((HttpsURLConnection) http).setSSLSocketFactory(sslSocketFactory);
        }
        return http;
    }

    /**
     * Returns the platform's default X509 trust manager.
     */
    private static X509TrustManager systemDefaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Exactly one X509 trust manager is required. Any other result fails with an
            // IllegalStateException that lists what was found.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            throw new AssertionError(); // The system has no TLS. Just give up.
        }
    }

    /**
     * Returns a socket factory that uses {@code trustManager} to validate certificates,
     * that uses this device's supported TLS versions.
     */
    private static SSLSocketFactory tlsSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is sent. A null SecureRandom means the
            // default source is used.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new AssertionError(); // The system has no TLS. Just give up.
        }
    }

    /**
     * Writes optional headers and an optional request body, then copies the response body into out
     * and returns the HTTP status code. Every stream passed in or opened here, including out, is
     * closed before returning.
     */
    private static int connectToServerWriteAndRead(HttpURLConnection http, Map<String, Object> headers, InputStream in,
                                                   OutputStream out) throws IOException {
        OutputStream os = null;
        InputStream is = null;
        try {
            if (headers != null) {
                for (Map.Entry<String, Object> header : headers.entrySet()) {
                    http.setRequestProperty(header.getKey(), header.getValue().toString());
                }
            }
            // Headers must be set before connect, because request properties can no longer be
            // changed once connected.
            http.connect();
            if (in != null) {
                os = http.getOutputStream();
                copy(in, os);
                closeQuietly(in);
                in = null;
            }

            // getResponseCode returns the status even when no body can be read.
            int responseCode = http.getResponseCode();
            // getInputStream throws for error statuses. That IOException is ignored so the status
            // code is still returned and the caller can judge it.
            try {
                is = http.getInputStream();
                if (is != null && out != null) {
                    copy(is, out);
                }
            } catch (IOException e) {
            }
            return responseCode;
        } finally {
            closeQuietly(os);
            closeQuietly(is);
            closeQuietly(in);
            // Closing out is harmless for a ByteArrayOutputStream, whose contents remain readable
            // with toString afterwards.
            closeQuietly(out);
        }
    }

    /**
     * Null-safe close that discards IOException, so cleanup in finally blocks cannot hide the
     * original result or exception.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Same as above for the broader AutoCloseable type, discarding any Exception.
     */
    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static long copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;
        int n;
        // read returns -1 only at end of stream, and each chunk of n bytes is written before the
        // next read.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        // Flushed once after the last chunk, so buffered output streams receive every byte.
        output.flush();
        return count;
    }
}
