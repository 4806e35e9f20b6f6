package com.lanvitor.android.sdk.prome.impl;

import android.text.TextUtils;

import com.lanvitor.android.sdk.prome.check.CheckListener;
import com.lanvitor.android.sdk.prome.check.CheckPolicy;
import com.lanvitor.android.sdk.prome.utils.PlatformUtils;

import org.json.JSONObject;

import okhttp3.OkHttpClient;

/**
 * A check started by an upgrade push ({"msgType":"99", "versionCode": ..., ...}). A push naming a version that
 * is not newer than the installed one ends as no upgrade; otherwise the upgrade server is asked, whose answer
 * carries the package's checksum and strategy.
 */
public class DfcPushUpgradePolicy implements CheckPolicy {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String pushMsg;

    public DfcPushUpgradePolicy(String pushMsg) {
        this.pushMsg = pushMsg;
    }

    @Override
    public void checkUpgrade(CheckListener listener) {
        // optString gives "" for a missing field. A push without a version therefore goes to the
        // server, as does text that is not JSON.
        String versionCode = null;
        try {
            versionCode = new JSONObject(pushMsg).optString("versionCode");
        } catch (Exception e) {
            // not JSON: the server decides
        }
        // For example, with "2.3.0" installed, a push for "2.3.0" or "2.2.9" ends as no upgrade,
        // while "2.4.0" asks the server.
        if (!TextUtils.isEmpty(versionCode)
                && PlatformUtils.versionCompare(PlatformUtils.getAppVersion(), versionCode) >= 0) {
            listener.noUpgrade();
            return;
        }
        new DfcUpgradePolicy(CLIENT).checkUpgrade(listener);
    }
}
