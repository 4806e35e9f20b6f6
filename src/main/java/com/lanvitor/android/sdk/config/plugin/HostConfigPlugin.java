/*
 * Keeps one shared plugin instance. Its info entry carries the environment-switch labels and an
 * icon, and a click on the entry opens OperationActivity; the create and destroy callbacks do
 * nothing.
 */
package com.lanvitor.android.sdk.config.plugin;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanvitor.android.sdk.config.view.OperationActivity;
import com.lanvitor.watchdog.service.data.PluginInfo;
import com.lanvitor.watchdog.service.helper.Plugin;

/**
 * 改变环境插件
 */
public class HostConfigPlugin implements Plugin {
  /**
   * Volatile so that a thread reading this outside the lock in getInstance sees a fully
   * constructed object.
   */
  private static volatile HostConfigPlugin mInstance;

  private HostConfigPlugin() {
  }

  public static HostConfigPlugin getInstance() {
    // Checked once without the lock for the common case, then again inside it, so two first
    // callers racing here cannot both construct an instance.
    if (mInstance == null) {
      synchronized (HostConfigPlugin.class) {
        if (mInstance == null) {
          mInstance = new HostConfigPlugin();
        }
      }
    }
    return mInstance;
  }

  @Override
  public PluginInfo getPlugininfo() {
    return new PluginInfo("环境切换", "测试工具", "Host-Config切换环境工具", "devuser", null,
                          "https://assets.example/assets/sccimg/tgcb/plugin/plugin_hostConfig.png"
        , null);
  }

  @Override
  public void onPluginClick(View v) {
    Intent intent = new Intent(v.getContext(), OperationActivity.class);
    // The view's context need not be an Activity, and starting an activity from a non-Activity
    // context requires FLAG_ACTIVITY_NEW_TASK.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    v.getContext().startActivity(intent);
  }

  @Override
  public void onCreate(Context context) {

  }

  @Override
  public void onDestroy() {

  }
}
