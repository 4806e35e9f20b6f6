package com.lanvitor.android.sdk.clocksync;

import android.os.SystemClock;

/**
 * A reading of the clock that only goes forward (milliseconds since boot), unmoved by changes to
 * the device's wall clock.
 */
public final class MonotonicClock {

    private final long mMillis;

    private MonotonicClock(long millis) {
        mMillis = millis;
    }

    public static long now() {
        // elapsedRealtime includes deep sleep and is not moved by changes to the wall clock.
        return SystemClock.elapsedRealtime();
    }

    public static MonotonicClock get() {
        return new MonotonicClock(now());
    }

    /**
     * The span from this reading until now.
     */
    public Interval tillNow() {
        // For example, a reading at 10000 ms with now at 10250 ms gives start 10000 and interval
        // 250.
        return new Interval(mMillis, now() - mMillis);
    }

    public static final class Interval {
        private final long mStart;
        private final long mInterval;

        Interval(long start, long interval) {
            mStart = start;
            mInterval = interval;
        }

        public long getStart() {
            return mStart;
        }

        public long interval() {
            return mInterval;
        }
    }
}
