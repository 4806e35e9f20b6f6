/*
 * Keeps a process-wide offset that turns MonotonicClock readings into server time, and falls back
 * to the device clock until that offset is known. startSyncTime needs init to have set the server
 * first. A reply is accepted only when its round trip is shorter than sPrecisionMillis. Otherwise
 * another attempt is posted to the main looper every sRetryIntervalMillis until one is accepted.
 */
package com.lanvitor.android.sdk.clocksync;

import android.os.Handler;
import android.os.Looper;

public final class ClockSync {
    /**
     * Delay before the next attempt after a failed or too-slow reply; it is read each time a retry
     * is posted.
     */
    public static int sRetryIntervalMillis = 5000; // 5 seconds
    public static int sPrecisionMillis = 300; // 300 milliseconds
    private static ClockSyncServer sClockSyncServer;
    /**
     * Volatile because the response callback may write it on a different thread from the readers.
     */
    private static volatile long sSyncedStartTime;

    public static void init(ClockSyncServer server) {
        sClockSyncServer = server;
        startSyncTime();
    }

    public static void init(String apiUrl) {
        sClockSyncServer = new DefaultClockSyncServer(apiUrl);
        startSyncTime();
    }

    public static void startSyncTime() {
        sClockSyncServer.startSyncTime(new ClockSyncServer.OnTimeResponse() {
            @Override
            public void onTimeResponse(Long serverTime, MonotonicClock.Interval interval) {
                if (serverTime != null && interval != null) {
                    // Slower round trips are rejected because the midpoint estimate below can then
                    // be off by up to half the interval.
                    if (interval.interval() < sPrecisionMillis) {
                        // Assumes the server read its clock halfway through the request. For
                        // example, start 1000, interval 200 and serverTime 50000 give 50000 - 1100
                        // = 48900.
                        sSyncedStartTime = serverTime - (interval.getStart() + interval.interval() / 2);
                    } else {
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startSyncTime();
                                    }
                                }, sRetryIntervalMillis);
                    }
                } else {
                    new Handler(Looper.getMainLooper())
                            .postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startSyncTime();
                                }
                            }, sRetryIntervalMillis);
                }
            }
        });
    }

    public static boolean isTimeSynced() {
        // Zero stands for "no reply accepted yet".
        return sSyncedStartTime != 0;
    }


    public static long currentTimeMillis() {
        if (isTimeSynced()) {
            return sSyncedStartTime + MonotonicClock.now();
        }
        return System.currentTimeMillis();
    }

    public static int millisDiffToServer() {
        if (isTimeSynced()) {
            return (int) (currentTimeMillis() - System.currentTimeMillis());
        }
        return 0;
    }
}
