/*
 * Routes every prompt request to one prompt activity, started with a type code in the "ext_type"
 * extra. The lifecycle callbacks record the class of the currently resumed activity in currentAct,
 * and that field changes only through them, so until the object from getLifecycleCallback is
 * registered with the Application, typed prompts keep waiting. showPromptActivity starts the
 * prompt only when an activity is resumed and Prome.config.canPrompt accepts its class. Otherwise
 * it stores the type in blockPromptType and replays it on the next onActivityResumed. Error
 * messages from showErrorMsg go out at once, with no such wait.
 */
package com.lanvitor.android.sdk.prome.prompt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lanvitor.android.sdk.prome.Prome;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.utils.PromeLog;

/**
 * Des:   一个默认的提醒接口实现
 *
 */
public class DefaultPromptHandler implements PromptHandler {

  /**
   * Value of blockPromptType whenever no prompt type is waiting to be shown.
   */
  private static final int NONE_BLOCK_PROMPT = -1;

  /**
   * Class of the last resumed activity, or null once it pauses; it both gates new prompts and
   * tells whether DefaultPromptActivity is the one on screen.
   */
  private Class currentAct;
  private Application.ActivityLifecycleCallbacks callbacks =
    new Application.ActivityLifecycleCallbacks() {
      @Override public void onActivityCreated(Activity activity, Bundle bundle) {

      }

      @Override public void onActivityStarted(Activity activity) {

      }

      @Override public void onActivityResumed(Activity activity) {
        // Set before the replay below, so showPromptActivity sees the new activity; if canPrompt
        // rejects it, the same type is stored again and waits for the next resume.
        currentAct = activity.getClass();
        if (blockPromptType != NONE_BLOCK_PROMPT) showPromptActivity(blockPromptType);
      }

      @Override public void onActivityPaused(Activity activity) {
        // Compares classes, not instances; when one activity opens another, the old one pauses
        // first, so currentAct is briefly null and a prompt asked for then is held until the new
        // one resumes.
        if (activity.getClass()
          .equals(currentAct)) {
          currentAct = null;
        }
      }

      @Override public void onActivityStopped(Activity activity) {
      }

      @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

      }

      @Override public void onActivityDestroyed(Activity activity) {

      }
    };
  /**
   * 当有升级或者错误进度等待显示的时候，该字段为它们的类型，当无等待展示的提醒时，该字段为-1
   * 该状态主要是用于在生命周期回调时判定是否显示升级UI
   */
  private int blockPromptType = NONE_BLOCK_PROMPT;

  @Override public void showCheckingProgress() {
    PromeLog.i("showCheckingProgress");
    showPromptActivity(DefaultPromptActivity.TYPE_CHECKING);
  }

  /**
   * Only the type code reaches the activity; info is not put into the intent.
   */
  @Override public void showUpgradePrompt(UpgradeInfo info) {
    PromeLog.i("showUpgradePrompt");
    showPromptActivity(DefaultPromptActivity.TYPE_UPGRADE);
  }

  @Override public void showNoUpgradePrompt() {
    PromeLog.i("showNoUpgradePrompt");
    showPromptActivity(DefaultPromptActivity.TYPE_NO_UPGRADE);
  }

  @Override public void showCheckFailedPrompt() {
    PromeLog.i("showCheckFailedPrompt");
    showPromptActivity(DefaultPromptActivity.TYPE_CHECK_FAILED);
  }

  @Override public void showDownloadPrompt() {
    // The log tag repeats the check-failed one, but the code sent is TYPE_DOWNLOAD, the download prompt.
    PromeLog.i("showCheckFailedPrompt");
    showPromptActivity(DefaultPromptActivity.TYPE_DOWNLOAD);
  }

  @Override public void showNoSpacePrompt() {
    PromeLog.i("showNoSpacePrompt");
    showPromptActivity(DefaultPromptActivity.TYPE_NO_SPACE);
  }

  @Override public void showNoWritePermissionPrompt() {
    PromeLog.i("showNoPermissionPrompt");
    showPromptActivity(DefaultPromptActivity.TYPE_NO_PERMISSON);
  }

  @Override public void showWifiChangePrompt() {
    PromeLog.i("showWifiChangePrompt");
    showPromptActivity(DefaultPromptActivity.TYPE_WIFI_CHANGE);
  }

  @Override public void showConnectedNetworkErrorPrompt() {
    PromeLog.i("showNetworkChangePrompt");
    // Goes through showErrorMsg with isToast false, so this message skips the canPrompt gate.
    showErrorMsg("网络异常，请检查网络继续下载", false);
  }

  @Override public void showErrorMsg(String msg, boolean isToast) {
    // Skips the currentAct and canPrompt check, so the message activity is always started at once.
    // TYPE_ERROR_MSG_WITH_DISMISS is used for a toast and TYPE_ERROR_MSG otherwise.
    Intent intent = new Intent(Prome.getContext(), DefaultPromptActivity.class);
    if (isToast) {
      intent.putExtra("ext_type", DefaultPromptActivity.TYPE_ERROR_MSG_WITH_DISMISS);
    } else {
      intent.putExtra("ext_type", DefaultPromptActivity.TYPE_ERROR_MSG);
    }
    intent.putExtra("ext_msg", msg);
    // The context from Prome.getContext may not be an Activity, and Android requires this flag to
    // start an activity from such a context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Prome.getContext().startActivity(intent);
  }

  @Override public void dismiss() {
    //当前显示的是Prome的Activity的时候，才需要进行dismiss
    if (DefaultPromptActivity.class.equals(currentAct)) {
      // TYPE_DISMISS asks the prompt activity to close, and it goes through the same gate as any other
      // type.
      showPromptActivity(DefaultPromptActivity.TYPE_DISMISS);
    }
  }

  @Override public boolean isPrompting() {
    // True only from the resume of a DefaultPromptActivity until its pause.
    return DefaultPromptActivity.class.equals(currentAct);
  }

  @Override public Application.ActivityLifecycleCallbacks getLifecycleCallback() {
    return callbacks;
  }

  private void showPromptActivity(int type) {
    /**
     * 当前有Activity在显示并且允许提醒->立即打开提醒页面
     * 否则记录类型->等待Activity resume回调时再打开
     */
    if (currentAct != null && Prome.config.canPrompt(currentAct)) {
      // Cleared before the start, because the prompt activity's own resume also runs
      // onActivityResumed, which would otherwise launch the same type again.
      blockPromptType = NONE_BLOCK_PROMPT;
    } else {
      // Only the latest type is kept: if TYPE_CHECKING and then TYPE_UPGRADE are both deferred,
      // only TYPE_UPGRADE shows on the next resume.
      blockPromptType = type;
      return;
    }

    Intent intent = new Intent(Prome.getContext(), DefaultPromptActivity.class);
    intent.putExtra("ext_type", type);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Prome.getContext()
      .startActivity(intent);
  }
}
