package com.lanvitor.android.sdk.prome.impl;

import com.lanvitor.android.sdk.prome.Prome;
import com.lanvitor.android.sdk.prome.check.CheckPolicy;
import com.lanvitor.android.sdk.prome.check.CheckPolicyFactory;

import okhttp3.OkHttpClient;

/**
 * Checks on the upgrade server (DfcUpgradePolicy) with the SDK's client.
 */
public class DfcCheckPolicyFactory implements CheckPolicyFactory {
    private final OkHttpClient client;

    public DfcCheckPolicyFactory(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public CheckPolicy create() {
        return new DfcUpgradePolicy(client);
    }

    /** A check for another app: the policy's request is built with that app code. */
    @Override
    public CheckPolicy create(String appCode) {
        String configured = Prome.config.getAppCode();
        Prome.config.setAppCode(appCode);
        try {
            return new DfcUpgradePolicy(client);
        } finally {
            // The finally block restores the configured code even if the constructor throws.
            Prome.config.setAppCode(configured);
        }
    }
}
