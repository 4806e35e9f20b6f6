package com.lanvitor.android.sdk.prome.check;

/**
 * Makes the policy for each check: for the configured app, or for another app code.
 */
public interface CheckPolicyFactory {
    CheckPolicy create();

    /**
     * The configured app code stays the same for later checks.
     */
    CheckPolicy create(String appCode);
}
