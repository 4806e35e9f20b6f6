/*
 * Runs one upgrade check by passing a listener to a CheckPolicy and, when built with a
 * PromptStrategy, routing the policy's result to that strategy. The PromptStrategy constructor
 * installs the inner DefaultCheckListener. That listener drops every result after cancelCheck,
 * saves a found upgrade to the upgrade file before prompting, and reports failure if the save
 * fails. With the listener constructor the caller's listener gets results directly, promptStrategy
 * stays null and cancelCheck has no effect on delivery.
 */
package com.lanvitor.android.sdk.prome.check;

import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.prompt.PromptStrategy;
import com.lanvitor.android.sdk.prome.utils.FileUtils;
import com.lanvitor.android.sdk.prome.utils.PromeUtils;

/**
 * 升级检查控制器
 */
public class CheckProcess {

    /**
     * Volatile because cancelCheck may run on another thread than the one delivering results; no
     * shown code resets it, so a canceled process stays silent.
     */
    private volatile boolean canceled = false;

    private CheckPolicy policy;
    private CheckListener checkListener;

    private PromptStrategy promptStrategy;

    public CheckProcess(CheckPolicy policy, CheckListener checkListener) {
        this.policy = policy;
        this.checkListener = checkListener;
        if (policy == null) {
            throw new IllegalArgumentException("checkPolicy can`t be null");
        }
        if (checkListener == null) {
            throw new IllegalArgumentException("checkListener can`t be null");
        }
    }

    public CheckProcess(CheckPolicy policy, PromptStrategy promptStrategy) {
        this.policy = policy;
        this.promptStrategy = promptStrategy;
        this.checkListener = new DefaultCheckListener();
        if (policy == null) {
            throw new IllegalArgumentException("checkPolicy can`t be null");
        }
        if (promptStrategy == null) {
            throw new IllegalArgumentException("promptHandler can`t be null");
        }
    }

    public void checkUpgrade() {
        // Null when the caller-supplied listener constructor was used, so onCheckStart is
        // signalled only on the prompt path.
        if (promptStrategy != null) {
            promptStrategy.onCheckStart();
        }
        policy.checkUpgrade(checkListener);
    }

    public void cancelCheck() {
        canceled = true;
    }

    private class DefaultCheckListener implements CheckListener {
        @Override
        public void hasUpgrade(UpgradeInfo info) {
            if (canceled) {
                return;
            }
            // Info reaches the user only after it has been written locally; a failed write is
            // treated as a failed check.
            if (PromeUtils.saveLocal(info, FileUtils.getUpgradeFilePath())) {
                promptStrategy.onCheckResult(info);
            } else {
                promptStrategy.onCheckFailed();
            }
        }

        @Override
        public void noUpgrade() {
            if (canceled) {
                return;
            }
            promptStrategy.onCheckResult(null);
        }

        @Override
        public void checkFailed() {
            if (canceled) {
                return;
            }
            promptStrategy.onCheckFailed();
        }
    }
}
