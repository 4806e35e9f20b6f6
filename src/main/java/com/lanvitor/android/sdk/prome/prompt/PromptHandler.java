package com.lanvitor.android.sdk.prome.prompt;

import android.app.Application;

import com.lanvitor.android.sdk.prome.model.UpgradeInfo;

/**
 * Shows the upgrade's prompts to the user.
 */
public interface PromptHandler {
    void showCheckingProgress();

    void showUpgradePrompt(UpgradeInfo info);

    void showNoUpgradePrompt();

    void showCheckFailedPrompt();

    void showDownloadPrompt();

    void showNoSpacePrompt();

    void showNoWritePermissionPrompt();

    void showWifiChangePrompt();

    void showConnectedNetworkErrorPrompt();

    /**
     * isToast chooses a toast for msg instead of a prompt.
     */
    void showErrorMsg(String msg, boolean isToast);

    void dismiss();

    /**
     * True while one of these prompts is on screen.
     */
    boolean isPrompting();

    /** Lifecycle callback registered on the application at init, or null. */
    Application.ActivityLifecycleCallbacks getLifecycleCallback();
}
