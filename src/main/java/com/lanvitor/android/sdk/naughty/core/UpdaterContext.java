package com.lanvitor.android.sdk.naughty.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvitor.android.sdk.naughty.util.RNUtils;

/**
 * This class will be used to set the Updater behavior
 */
public class UpdaterContext {

  private static volatile UpdaterContext instance;

  private Context mContext;
  private String mComponentName;
  private String mBundleDownloadURL;
  private String mBundleBranch;
  private String mBundleVersion;
  private String mBundleHosts;
  private Interface anInterface;

  // 存储bundle的目录名
  public static final String RN_STORED_JS_FOLDER = "N3JSBundle";
  // 更新时存储在App本地的bundle
  public static final String RN_STORED_JS_FILENAME = "index.android.jsbundle";
  /**
   * The small bundle is released from assets and merged with the common part into
   * RN_STORED_JS_FILENAME.
   */
  public static final String RN_STORED_JS_SMALL_FILENAME = "index.android.smallest.jsbundle";
  public static final String RN_STORED_JS_COMMON_FILENAME = "index.android.common.jsbundle";
  // 存储bundle和版本号属性
  public static final String RN_SHARED_PREFERENCES = "RN_SP";
  // bundle的版本号与基线线之间的分割符（如：branch1&&1.0）
  public static final String RN_VERSION_BRANCH_SPLIT = "&&";

  private UpdaterContext() {
  }

  public static UpdaterContext getInstance(Context context) {
    // Only the context from the first call is kept. Later calls return the same instance and
    // ignore their argument.
    if (instance == null) {
      instance = new UpdaterContext();
      instance.mContext = context;
    }
    return instance;
  }

  public static void storeBranchVersion(Context context, String bundleName, String branch, String version, String hosts) {
    SharedPreferences.Editor editor = context.getSharedPreferences(RN_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
    // Example: branch "dev", version "1.0" and hosts null give "dev&&1.0&&null", since
    // concatenation turns null into "null".
    editor.putString(bundleName, branch + RN_VERSION_BRANCH_SPLIT + version + RN_VERSION_BRANCH_SPLIT + hosts);
    editor.apply();
  }

  /**
   * Returns "" when nothing is stored. Splitting "" gives one empty element, which callers treat
   * as no version.
   */
  public static String getBranchVersion(Context ctx, String bundleName) {
    return ctx.getSharedPreferences(RN_SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(bundleName, "");
  }

  /**
   * Only an exact -1 from versionCompare counts as lower, so an equal or newer stored bundle is
   * kept.
   */
  public static boolean hasNeedCopy(Context ctx, String bundleName, String newVersion) {
    String oldBranchAndVersion = ctx.getSharedPreferences(RN_SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(bundleName, "");
    if (TextUtils.isEmpty(oldBranchAndVersion)) {
      return true;
    }
    String[] bv = oldBranchAndVersion.split(UpdaterContext.RN_VERSION_BRANCH_SPLIT);
    if (bv.length >= 2) {
      // 仅当已存储的版本低于新版本时才需要拷贝
      return RNUtils.versionCompare(bv[1], newVersion) == -1;
    } else {
      return true;
    }
  }

  /**
   * Clearing every entry makes the next FetchUploadTask release all packaged bundles again.
   */
  public static void clearStore(Context ctx) {
    SharedPreferences.Editor editor = ctx.getSharedPreferences(RN_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
    editor.clear();
    editor.apply();
  }

  public static void clearStore(Context ctx, String name) {
    SharedPreferences.Editor editor = ctx.getSharedPreferences(RN_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
    editor.remove(name);
    editor.apply();
  }

  /**
   * Setter for Interface
   *
   * @param anInterface Interface to set
   * @return UpdaterContext instance
   */
  public UpdaterContext setInterface(Interface anInterface) {
    this.anInterface = anInterface;
    return this;
  }

  /**
   * Getter for Context
   *
   * @return Context instance
   */
  public Context getContext() {
    return mContext;
  }

  /**
   * Setter for component name
   *
   * @param componentName Your component (Js Module) name
   * @return UpdaterContext instance
   */
  public UpdaterContext setComponentName(String componentName) {
    this.mComponentName = componentName;
    return this;
  }

  /**
   * Setter to set new component download url
   *
   * @param bundleDownloadURL New bundle url
   * @return UpdaterContext instance
   */

  public UpdaterContext setBundleDownloadURL(String bundleDownloadURL) {
    this.mBundleDownloadURL = bundleDownloadURL;
    return this;
  }

  public UpdaterContext setBundleBranch(String mBundleBranch) {
    this.mBundleBranch = mBundleBranch;
    return this;
  }

  public UpdaterContext setBundleVersion(String mBundleVersion) {
    this.mBundleVersion = mBundleVersion;
    return this;
  }

  public UpdaterContext setBundleHosts(String mBundleHosts) {
    this.mBundleHosts = mBundleHosts;
    return this;
  }

  /**
   * This method which should be called after setting your context!
   * It compares the stored bundle entry with the given version and,
   * if they differ, starts a FetchUpdateTask; otherwise it reports the update as finished.
   */
  public void checkForUpdates() {
    // Later setter calls do not change a task already started, since the values are passed to
    // FetchUpdateTask when it is built.
    if (TextUtils.isEmpty(mComponentName)) {
      RNUtils.log("模块名字为空，中断操作");
      return;
    }
    RNUtils.log("开始检测Bundle更新...");
    // First check whether to install the new bundle
    if (getShouldDownload()) {
      FetchUpdateTask task = new FetchUpdateTask(anInterface, mContext, mComponentName, mBundleDownloadURL, mBundleBranch, mBundleVersion, mBundleHosts);
      task.execute();
    } else {
      RNUtils.log("本地已是最新版");
      // Without a download, the finish callback fires synchronously on the calling thread.
      updateFinished(mComponentName);
    }
  }

  /**
   * 获取Bundle版本
   */
  public String getBundleVersion(String bundleName) {
    // Returns the whole stored entry, not only the version.
    SharedPreferences sp = mContext.getSharedPreferences(RN_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    return sp.getString(bundleName, "");
  }

  /**
   * @return whether the stored entry is empty or its version differs from the requested version
   */
  private boolean getShouldDownload() {
    // A lower or a higher requested version both trigger a download. Example: stored "dev&&1.0&&x"
    // with requested "1.0" skips, with "0.9" downloads. An entry without "&&" is compared whole.
    String currentVersion = getBundleVersion(mComponentName);
    RNUtils.log("bundle版本:" + currentVersion);
    String[] bv = currentVersion.split(RN_VERSION_BRANCH_SPLIT);
    String storedVersion = bv.length >= 2 ? bv[1] : currentVersion;
    return TextUtils.isEmpty(currentVersion) || !TextUtils.equals(storedVersion, mBundleVersion);
  }

  /**
   * Update start
   */
  public void updateStart() {
    // Callbacks are no-ops until setInterface is called.
    if (anInterface != null) {
      anInterface.updateStart();
    }
  }

  /**
   * Update success
   *
   * @param componentName 模块名字
   */
  public void updateFinished(String componentName) {
    if (anInterface != null) {
      anInterface.updateFinished(componentName);
    }
  }

  /**
   * Update failed
   */
  public void updateError() {
    if (anInterface != null) {
      anInterface.updateError();
    }
  }

  /**
   * Interface of updater callbacks
   */
  public interface Interface {
    void updateStart();

    void updateFinished(String componentName);

    void updateError();
  }

}
