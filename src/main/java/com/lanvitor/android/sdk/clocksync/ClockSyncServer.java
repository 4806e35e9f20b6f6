package com.lanvitor.android.sdk.clocksync;

/**
 * Asks a server for its time. The answer comes with the monotonic interval the request took, so
 * that ClockSync can place the server's reading in the middle of it.
 */
public interface ClockSyncServer {

    /**
     * The listener may be called on a background thread.
     */
    void startSyncTime(OnTimeResponse listener);

    interface OnTimeResponse {
        /**
         * serverTime and interval are null when the request failed.
         */
        void onTimeResponse(Long serverTime, MonotonicClock.Interval interval);
    }
}
