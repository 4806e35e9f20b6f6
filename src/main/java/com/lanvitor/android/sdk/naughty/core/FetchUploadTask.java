/*
 * Releases the React Native bundles packaged under the app's "rnbundle" assets into private
 * storage, then reports their versions to an update server in the background. doInBackground reads
 * each module's module_info.json and copies either a minimal bundle (then merged with the common
 * part) or a full bundle when the stored version is older. getBundlesInfo then builds a dependency
 * JSON in mPackageStr from the stored branch&&version records, and that JSON is posted to
 * Api.HOST_BUNDLE. onPostExecute passes any returned items to updateAndMergeBundle, which
 * re-copies each bundle and starts UpdaterContext.checkForUpdates. mBundlesDestDir must be set in
 * onPreExecute before getBundlesInfo runs.
 */
package com.lanvitor.android.sdk.naughty.core;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.model.BundleModel;
import com.lanvitor.android.sdk.naughty.util.RNUtils;
import com.lanvitor.android.sdk.naughty.verdor.Api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchUploadTask extends AsyncTask<Void, Void, JSONObject> {
  private final Context mContext;

  /**
   * Private bundle directory; each subfolder name is the module name that getBundlesInfo reports.
   */
  private File mBundlesDestDir;
  /**
   * JSON text built by getBundlesInfo; stays null if listing throws, which makes doInBackground
   * cancel; updateAndMergeBundle parses it again to find the version this device reported.
   */
  private String mPackageStr;
  /**
   * Rebuilt on every getBundlesInfo call, with one entry per folder that has a valid stored
   * record.
   */
  private List<BundleModel> mBundleModels;

  public FetchUploadTask(Context context) {
    super();
    mContext = context;
  }

  /**
   * 复制assets的bundle到本地
   **/
  private static boolean copyAssetsBundle(Context ctx, String moduleName, String fileName) {
    try {
      // The target is <app dir>/N3JSBundle/<moduleName>; a name such as "../x" resolves outside
      // the base and is rejected before anything is deleted.
      File bundlesBaseDir = ctx.getDir(UpdaterContext.RN_STORED_JS_FOLDER, Context.MODE_PRIVATE);
      File sccrnStorageFolder = new File(bundlesBaseDir.getAbsolutePath() + File.separator + moduleName);
      if (!isInsideDir(bundlesBaseDir, sccrnStorageFolder)) {
        RNUtils.log("模块名称无效：" + moduleName);
        return false;
      }
      // The module folder is wiped first, so only the newly copied file is left in it.
      RNUtils.deleteDir(sccrnStorageFolder);
      if (!sccrnStorageFolder.exists()) {
        sccrnStorageFolder.mkdirs();
      }
      File targetFile = new File(sccrnStorageFolder, fileName);
      if (targetFile.exists()) {
        RNUtils.log("bundle已存在，进行覆盖：" + moduleName);
      }
      // append=false truncates any existing file; the source is assets
      // rnbundle/<module>/<fileName>, copied in 1 KB chunks.
      FileOutputStream fos = new FileOutputStream(targetFile, false);

      byte[] buffer = new byte[1024];
      int length;
      InputStream is = ctx.getAssets().open("rnbundle" + File.separator + moduleName + File.separator + fileName);
      while ((length = is.read(buffer)) != -1) {
        fos.write(buffer, 0, length);
      }
      fos.close();
      is.close();

      RNUtils.log("目标文件大小：" + targetFile.length());
    } catch (IOException e) {
      RNUtils.log(e.getMessage());
      return false;
    }
    return true;
  }

  private static boolean isInsideDir(File baseDir, File target) throws IOException {
    // Adding the separator makes the prefix match whole path segments: base ".../N3JSBundle/" does
    // not prefix ".../N3JSBundle2/m", and a target equal to the base itself is rejected.
    String basePath = baseDir.getCanonicalPath() + File.separator;
    return target.getCanonicalPath().startsWith(basePath);
  }

  /**
   * 拷贝assets文件夹下面的bundles到本地目录，利于热更
   */
  public static boolean copyLocalAssetsBundle(Context context, String moduleName, String branch, String version, String hosts, String fileName) {
    boolean success = copyAssetsBundle(context, moduleName, fileName);
    if (success) {
      // 用于比较本地bundle是否需要更新
      UpdaterContext.storeBranchVersion(context, moduleName, branch, version, hosts);
      RNUtils.log("拷贝bundle完成：" + moduleName);
    } else {
      RNUtils.log("拷贝bundle失败：" + moduleName);
    }
    return success;
  }

  /**
   * 合并bundle
   */
  public static synchronized void mergeBundleByName(Context context, String moduleName) {
    try {
      File bundlesDir = new File(context.getDir(UpdaterContext.RN_STORED_JS_FOLDER, Context.MODE_PRIVATE).getAbsolutePath());
      // The common part comes from a different assets root ("bundle/common") than the per-module
      // bundles ("rnbundle").
      InputStream commonFileInputStream = context.getAssets().open("bundle" + File.separator + "common" + File.separator + UpdaterContext.RN_STORED_JS_COMMON_FILENAME);
      File[] lsDirectory = bundlesDir.listFiles();
      for (File folder : lsDirectory) {
        if (folder.isDirectory() && TextUtils.equals(folder.getName(), moduleName)) {
          for (File bundleFile : folder.listFiles()) {
            if (UpdaterContext.RN_STORED_JS_SMALL_FILENAME.equals(bundleFile.getName())) {
              // 公共部分与精简bundle合并输出到完整bundle文件
              RNUtils.log("开始合并bundle：" + moduleName);
              // The common asset stream and the stored minimal file are joined into
              // index.android.jsbundle in the same module folder.
              RNUtils.joinFiles(new File(folder, UpdaterContext.RN_STORED_JS_FILENAME),
                  commonFileInputStream,
                  new FileInputStream(bundleFile));
              RNUtils.log("合并完成bundle：" + moduleName);
              break;
            }
          }
          // Only the single folder whose name matches is processed, so the outer loop stops here.
          break;
        }
      }
    } catch (IOException e) {
      RNUtils.log("合并失败：" + e.getMessage());
    }
  }

  private void getBundlesInfo() {
    RNUtils.log("开始收集所有的bundle信息");
    try {
      String[] folderName = mBundlesDestDir.list();
      StringBuffer sb = new StringBuffer();
      sb.append("{\n  \"env\": \"" + RNManager.getEnv() + "\",\n  \"dependencies\": {\n");
      mBundleModels = new ArrayList<>(16);
      StringBuilder modulesInfo = new StringBuilder("[");
      BundleModel model;
      for (int i = 0; i < folderName.length; i++) {
        String name = folderName[i];
        model = new BundleModel();
        model.setName(name);
        String branchVersion = UpdaterContext.getBranchVersion(mContext, model.getName());
        // A record "dev&&1.2&&h" splits into [dev, 1.2, h]; a folder with no record gives [""] and
        // is skipped.
        String[] bv = branchVersion.split(UpdaterContext.RN_VERSION_BRANCH_SPLIT);
        if (bv.length >= 2) {
          model.setBranch(bv[0]);
          model.setVersion(bv[1]);

          model.setHasMin(false);
          // hasMin reflects whether the assets ship a minimal file, not what is stored locally.
          String[] files = mContext.getAssets().list("rnbundle" + File.separator + name);
          for (String file : files) {
            if (TextUtils.equals(file, UpdaterContext.RN_STORED_JS_SMALL_FILENAME)) {
              model.setHasMin(true);
              break;
            }
          }

          mBundleModels.add(model);
          // modulesInfo uses unquoted keys in the style of a JS object literal and goes to
          // RNManager.handleModulesData.
          modulesInfo.append("{");
          modulesInfo.append("name:\"" + model.getName() + "\",");
          modulesInfo.append("branch:\"" + model.getBranch() + "\",");
          if (TextUtils.isEmpty(model.getHosts())) {
            modulesInfo.append("version:\"" + model.getVersion() + "\"");
          } else {
            modulesInfo.append("version:\"" + model.getVersion() + "\",");
            modulesInfo.append("hosts:\"" + model.getHosts() + "\"");
          }
          modulesInfo.append("}");

          // master is written as "m": "1.2"; any other branch as "m": {"version": "1.2", "branch":
          // "dev"}, and updateAndMergeBundle reads both shapes.
          if ("master".equals(model.getBranch())) {
            sb.append("    \"" + model.getName() + "\": \"" + model.getVersion() + "\"");
          } else {
            sb.append("    \"" + model.getName() + "\": {\n");
            sb.append("        \"version\": \"" + model.getVersion() + "\",\n");
            sb.append("        \"branch\": \"" + model.getBranch() + "\"\n");
            sb.append("    }");
          }
          // Separators depend on the position in the folder list.
          if (i < (folderName.length - 1)) {
            sb.append(",\n");
            modulesInfo.append(",\n");
          } else {
            sb.append("\n");
          }
        }
      }

      sb.append("  }\n}");
      // Assigned only when no IOException occurred.
      mPackageStr = sb.toString();
      RNUtils.log(mPackageStr);

      modulesInfo.append("]");
      RNManager.getInstance().handleModulesData(modulesInfo.toString());
    } catch (IOException e) {
      RNUtils.log("FetchUploadTask" + e.getMessage());
    }
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    // getDir creates the directory if it is missing; this runs on the UI thread before
    // doInBackground.
    mBundlesDestDir = mContext.getDir(UpdaterContext.RN_STORED_JS_FOLDER, Context.MODE_PRIVATE);
  }

  @Override
  protected JSONObject doInBackground(Void... params) {
    String jsonData = "";
    try {
      // 释放assets中的bundles到本地目录
      for (String item : mContext.getAssets().list("rnbundle")) {
        // Each asset folder must contain module_info.json with name, branch and version; a missing
        // file or key throws, and the catch stops processing all remaining modules.
        BufferedReader r = new BufferedReader(new InputStreamReader(mContext.getAssets().open("rnbundle" + File.separator + item + File.separator + "module_info.json")));
        StringBuilder infoJson = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
          infoJson.append(line);
        }
        jsonData = infoJson.toString();
        JSONObject data = new JSONObject(jsonData);
        BundleModel model = new BundleModel();
        // The name inside module_info.json, not the asset folder name, chooses the storage folder.
        model.setName(data.getString("name"));
        model.setBranch(data.getString("branch"));
        model.setVersion(data.getString("version"));
        if (data.has("hosts")) {
          model.setHosts(data.getString("hosts"));
        }
        if (data.has("nativeRouter")) {
          RNManager.handleRouterData(model.getName(), data.getString("nativeRouter"));
        }
        model.setHasMin(false);
        String[] files = mContext.getAssets().list("rnbundle" + File.separator + item);
        for (String file : files) {
          if (TextUtils.equals(file, UpdaterContext.RN_STORED_JS_SMALL_FILENAME)) {
            model.setHasMin(true);
            break;
          }
        }
        String name = model.getName();
        String version = model.getVersion();
        String branch = model.getBranch();
        String hosts = model.getHosts();

        // True when there is no record, the record is malformed, or the stored version compares
        // lower: stored 1.2 with asset 1.3 copies, stored 1.3 with asset 1.3 skips.
        boolean bRelease = UpdaterContext.hasNeedCopy(mContext, name, version);
        if (bRelease) {
          RNUtils.log("释放Bundle：" + name);
          if (model.isHasMin()) {
            RNUtils.log("开始拷贝（min）：" + name);
            if (copyLocalAssetsBundle(mContext, name, branch, version, hosts, UpdaterContext.RN_STORED_JS_SMALL_FILENAME)) {
              // The merge runs only after the minimal copy succeeds, producing the full bundle the
              // folder wipe removed.
              mergeBundleByName(mContext, name);
            }
          } else {
            RNUtils.log("开始拷贝（完整）：" + name);
            copyLocalAssetsBundle(mContext, name, branch, version, hosts, UpdaterContext.RN_STORED_JS_FILENAME);
          }
        } else {
          RNUtils.log("本地已释放，不需要拷贝：" + name);
        }
      }
      // Reached only if every module was processed without an exception.
      RNManager.completeRouterData();
    } catch (Exception e) {
      RNUtils.log("FetchUploadTask:" + e.getMessage());
    }
    // 收集所有的bundle信息
    getBundlesInfo();
    if (TextUtils.isEmpty(mPackageStr)) {
      // cancel makes AsyncTask call onCancelled instead of onPostExecute.
      cancel(true);
      return null;
    }
    // 发送package信息到服务器，求更新
    jsonData = RNUtils.postJson(Api.HOST_BUNDLE, mPackageStr);
    JSONObject jsonObject = null;
    try {
      // An empty or unparsable response returns null, which onPostExecute ignores.
      if (!jsonData.isEmpty()) {
        jsonObject = new JSONObject(jsonData);
      } else {
        RNUtils.log("接收更新数据为空. Aborting");
      }
    } catch (Exception e) {
      RNUtils.log(e.getMessage());
    }
    return jsonObject;
  }

  @Override
  protected void onPostExecute(JSONObject result) {
    if (result == null) {
      return;
    }
    try {
      // Expected shapes: {"success":true,"data":{"items":[...]}} or
      // {"success":false,"debug":true,"data":"message"}; a missing key throws and is only logged.
      if (result.getBoolean("success")) {
        JSONArray items = result.getJSONObject("data").getJSONArray("items");
        if (items.length() > 0) {
          updateAndMergeBundle(items);
        }
      } else {
        if (result.getBoolean("debug")) {
          // Runs on the UI thread, which a Toast needs; the message appears only when the server
          // sets debug.
          Toast.makeText(mContext, result.getString("data"), Toast.LENGTH_LONG).show();
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
      RNUtils.log(e.getMessage());
    }
  }

  /**
   * 按服务器返回的更新信息重新拷贝本地bundle，再检查更新
   */
  private void updateAndMergeBundle(JSONArray array) throws JSONException {
    // A shared singleton: the setters overwrite its state on each item, and checkForUpdates copies
    // those values into a FetchUpdateTask before the next item overwrites them.
    UpdaterContext ctx = UpdaterContext.getInstance(mContext);
    for (int i = 0; i < array.length(); i++) {
      JSONObject data = array.getJSONObject(i);
      String name = data.getString("name");
      String repository = data.getString("repository");
      // Every key is required; a missing one throws and stops the remaining items.
      String miniRepository = data.getString("miniRepository");
      String branch = data.getString("branch");
      String version = data.getString("version");
      String hosts = data.getString("hosts");
      JSONObject deps = new JSONObject(mPackageStr).getJSONObject("dependencies");
      // Reads the version this device reported in either shape, e.g. "m": "1.2" gives "1.2"; a
      // name absent from dependencies throws.
      String finalVersion = deps.optJSONObject(name) != null ? deps.getJSONObject(name).getString("version") : deps.getString(name);
      // An empty miniRepository selects the full file and repository URL, otherwise the minimal
      // file and miniRepository; the stored finalVersion is then compared with the server version,
      // so reported 1.2 against server 1.3 downloads, while equal versions report finished.
      if (TextUtils.isEmpty(miniRepository)) {
        boolean success = copyLocalAssetsBundle(mContext, name, branch, finalVersion, hosts, UpdaterContext.RN_STORED_JS_FILENAME);
        if (success) {
          ctx.setComponentName(name).setBundleDownloadURL(repository).setBundleBranch(branch).setBundleVersion(version).setBundleHosts(hosts).checkForUpdates();
        }
      } else {
        boolean success = copyLocalAssetsBundle(mContext, name, branch, finalVersion, hosts, UpdaterContext.RN_STORED_JS_SMALL_FILENAME);
        if (success) {
          ctx.setComponentName(name).setBundleDownloadURL(miniRepository).setBundleBranch(branch).setBundleVersion(version).setBundleHosts(hosts).checkForUpdates();
        }
      }
    }
  }
}
