package com.lanvitor.android.sdk.scmedia.core.util;

public final class SystemInfoUtils {
    private SystemInfoUtils() {
    }

    /**
     * The number of processors available to the JVM; this can change while the app runs.
     */
    public static int getNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }
}
