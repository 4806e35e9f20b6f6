/*
 * Turns the outcome of an upgrade check into prompts and FinishManager callbacks, taking into
 * account whether the check was manual. Callers report through onCheckStart, then onCheckResult or
 * onCheckFailed. A null handler is swapped for a no-op one, so later calls need no null checks.
 * Strategies 1 and 2 always prompt, 3 prompts only on manual checks, and any other value fires
 * nothing.
 */
package com.lanvitor.android.sdk.prome.prompt;

import android.app.Application;

import com.lanvitor.android.sdk.prome.finishmanager.FinishManager;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.utils.FileUtils;
import com.lanvitor.android.sdk.prome.utils.PromeLog;

/**
 * Des:  升级提醒的策略
 */
public class PromptStrategy {

  private PromptHandler promptHandler;
  private boolean isManual;

  public PromptStrategy(boolean isManual, PromptHandler promptHandler) {
    this.isManual = isManual;
    this.promptHandler = promptHandler;
    // The no-op handler lets the strategy still set finish codes and fire callbacks when no UI is
    // wanted.
    if (this.promptHandler == null) this.promptHandler = new EmptyPromptHandler();
  }

  public void onCheckStart() {
    if (isManual) {
      // Automatic checks show no progress UI.
      promptHandler.showCheckingProgress();
    }
  }

  /**
   * 检测结果的回调，info为null时表示没有升级
   */
  public void onCheckResult(UpgradeInfo info) {
    if (info == null) {
      // The code is set before the callback runs so the callback can read NO_UPGRADE.
      FinishManager.INSTANCE.setFinishCode(FinishManager.FinishCode.NO_UPGRADE);
      FinishManager.INSTANCE.executeFinishCallback();

      PromeLog.v("onCheckResult: UpgradeInfo is null ||  isManual = " + isManual);
      if (isManual) promptHandler.showNoUpgradePrompt();
      // With no upgrade, the saved upgrade file is removed, so a stale download record is not read
      // later.
      FileUtils.deleteFile(FileUtils.getUpgradeFilePath());
    } else {
      PromeLog.v("onCheckResult: handleNormalUpgrade ||  isManual = " + isManual);
      handleNormalUpgrade(info);
    }
  }

  public void onCheckFailed() {
    // Only manual checks surface the failure to the user; the ERROR finish code is set either way.
    if (isManual) promptHandler.showCheckFailedPrompt();
    FinishManager.INSTANCE.setFinishCode(FinishManager.FinishCode.ERROR);
    FinishManager.INSTANCE.executeFinishCallback();
  }

  private void handleNormalUpgrade(UpgradeInfo info) {
    // Example: strategy 3 on an automatic check fires the upgrade callback but shows nothing;
    // strategy 4 fires no callback at all.
    if (info.getUpgradeStrategy() == 1) {//强制升级
      FinishManager.INSTANCE.executeUpgradeCallback();
      promptHandler.showUpgradePrompt(info);
    } else if (info.getUpgradeStrategy() == 2) {
      FinishManager.INSTANCE.executeUpgradeCallback();
      promptHandler.showUpgradePrompt(info);
    } else if (info.getUpgradeStrategy() == 3) {
      FinishManager.INSTANCE.executeUpgradeCallback();
      //仅手动检测时提醒
      if (isManual) promptHandler.showUpgradePrompt(info);
    }
  }

  /**
   * Des: 空实现，不做任何提醒
   */
  private static class EmptyPromptHandler implements PromptHandler {
    @Override public void showCheckingProgress() {

    }

    @Override public void showUpgradePrompt(UpgradeInfo info) {

    }

    @Override public void showNoUpgradePrompt() {

    }

    @Override public void showCheckFailedPrompt() {

    }

    @Override public void showDownloadPrompt() {

    }

    @Override public void showNoSpacePrompt() {

    }

    @Override public void showNoWritePermissionPrompt() {

    }

    @Override public void showWifiChangePrompt() {

    }

    @Override public void showConnectedNetworkErrorPrompt() {

    }

    @Override public void showErrorMsg(String msg, boolean isToast) {
    }

    @Override public void dismiss() {

    }

    @Override public boolean isPrompting() {
      return false;
    }

    @Override public Application.ActivityLifecycleCallbacks getLifecycleCallback() {
      return null;
    }
  }
}
