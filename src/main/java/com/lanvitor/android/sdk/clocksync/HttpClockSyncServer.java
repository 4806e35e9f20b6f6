package com.lanvitor.android.sdk.clocksync;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A ClockSyncServer reached over HTTP: a subclass reads the server's time out of the answer.
 */
public abstract class HttpClockSyncServer implements ClockSyncServer {

    private final String mUrl;
    private final String mMethod;

    public HttpClockSyncServer(String url, String method) {
        // url must not be null. Surrounding spaces are trimmed.
        mUrl = url.trim();
        mMethod = method;
    }

    /**
     * The server's time in the answer; throws when the answer holds none.
     */
    protected abstract Long parseResponseBody(int responseCode, String string) throws Exception;

    @Override
    public void startSyncTime(final OnTimeResponse listener) {
        // One new thread per request. The listener is called on that thread, not on the main
        // thread.
        new Thread() {
            @Override
            public void run() {
                Long serverTime = null;
                MonotonicClock.Interval interval = null;
                try {
                    HttpURLConnection http = (HttpURLConnection) new URL(mUrl).openConnection();
                    http.setRequestMethod(mMethod);
                    http.setConnectTimeout(5000);
                    http.setReadTimeout(5000);
                    http.setUseCaches(false);
                    // Read before getResponseCode, which sends the request, so the interval covers
                    // the round trip.
                    MonotonicClock start = MonotonicClock.get();
                    int code = http.getResponseCode();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Error statuses carry their body in the error stream. parseResponseBody still
                    // gets the code and decides.
                    InputStream in = code < 400 ? http.getInputStream() : http.getErrorStream();
                    if (in != null) {
                        byte[] buffer = new byte[1024];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                    }
                    // Taken after the body is read, so the interval includes reading it.
                    MonotonicClock.Interval taken = start.tillNow();
                    serverTime = parseResponseBody(code, out.toString("utf-8"));
                    // Set only after parsing succeeds, so any failure reports both values as null.
                    interval = taken;
                } catch (Exception e) {
                    serverTime = null;
                }
                if (listener != null) {
                    listener.onTimeResponse(serverTime, interval);
                }
            }
        }.start();
    }
}
