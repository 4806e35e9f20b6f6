// Stand-in for Tencent MTA's StatService (analytics, not served). Analytics is not rebuilt: it
// keeps whether and with which SDK version the service was started.
package com.tencent.stat;

import android.content.Context;

public class StatService {
    private static String sStartedVersion;

    private StatService() {
    }

    public static boolean startStatService(Context context, String appKey, String requiredSdkVersion) {
        sStartedVersion = requiredSdkVersion;
        return true;
    }

    public static String getStartedVersion() {
        return sStartedVersion;
    }
}
