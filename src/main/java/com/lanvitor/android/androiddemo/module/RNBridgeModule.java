/*
 * Exposes native helpers to React Native JavaScript under the name RNBridgeModule. They open this
 * app's system settings page, save the privacy-policy version and then start push setup, refresh
 * the badge count, send event-tracking records through BurryService, and copy a file into the
 * public Downloads folder. Each bridge method stands alone, and the only shared state is the
 * context stored by the constructor. openSettings answers through a Promise and saveSharePdf
 * through a Callback; the other methods return nothing to JavaScript.
 */
package com.lanvitor.android.androiddemo.module;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.common.internal.ImmutableMap;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.lanvitor.android.androiddemo.App;
import com.lanvitor.android.androiddemo.BaseConfig;
import com.lanvitor.android.androiddemo.service.BurryService;
import com.lanvitor.android.androiddemo.utils.CommonUtils;
import com.lanvitor.android.sdk.prome.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * RN 交互模块
 */
public class RNBridgeModule extends ReactContextBaseJavaModule {
  /**
   * Error code passed to promise.reject when openSettings cannot start the settings screen.
   */
  private static final String ERROR_INVALID_ACTIVITY = "E_INVALID_ACTIVITY";
    /**
     * Set once in the constructor to the ReactApplicationContext, which is an application-level
     * context and not an Activity.
     */
    public Context context = null;
    /**
     * Request code handed to requestPermissions; the platform echoes it back to the Activity's
     * permission-result handler.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    public RNBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    /**
     * 获取 RN 模块的名称, 上层业务根据这个名称来区分不同的 RN 模块
     * @return 名称
     */
    @Override
    public String getName() {
        return "RNBridgeModule";
    }

    /**
     * 打开本应用的系统详情设置页
     *
     * @param promise 成功时 resolve(true)
     */
  @ReactMethod
  public void openSettings(Promise promise) {
    try {
      ReactApplicationContext context = getReactApplicationContext();
      Intent intent = new Intent();
      String pkgName = context.getPackageName();

      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      // FLAG_ACTIVITY_NEW_TASK is required because the application context is not an Activity;
      // without it startActivity throws.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Uri.fromParts builds package:<name>, which makes the settings screen open on this app's
      // own details page.
      intent.setData(Uri.fromParts("package", pkgName, null));

      context.startActivity(intent);

      // The promise resolves only after startActivity returned without throwing; any exception on
      // the way is sent to reject instead.
      promise.resolve(true);
    } catch (Exception e) {
      promise.reject(ERROR_INVALID_ACTIVITY, e);
    }
  }

    /**
     * 存储隐私政策版本号，并在主线程初始化推送
     *
     * @param privacyPolicyVersion
     */
    @ReactMethod
    private void setPrivacyPolicyVersion(String privacyPolicyVersion) {
        // The preferences file and the key share the name privacyPolicyVersion. commit writes
        // synchronously, so the value is stored before push setup is queued.
        SharedPreferences.Editor editor = context.getSharedPreferences("privacyPolicyVersion", Context.MODE_PRIVATE).edit();
        editor.putString("privacyPolicyVersion", privacyPolicyVersion);
        editor.commit();

        final App app = App.class.cast(getCurrentActivity().getApplication());
        // Posting to the main looper runs BaseConfig.initPush on the UI thread rather than on the
        // thread that invoked the bridge method.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseConfig.initPush(app);
            }
        });
    }

    /**
     * 刷新角标
     */
    @ReactMethod
    public void refreshNumber() {
        BaseConfig.setBadgeNumber(context);
    }

    //   -------------------埋点-------------------------
    @ReactMethod
    public void buriedPoint(ReadableMap params){
        // A new BurryService is built for each event, so the target URL is resolved again on every
        // call.
        BurryService burryService = new BurryService();
        // Events missing any of eventCode, eventName or eventType are dropped without error or
        // reply.
        if(params.hasKey("eventCode")&&params.hasKey("eventName")&&params.hasKey("eventType")){
            String eventCode = params.getString("eventCode");
            String eventName = params.getString("eventName");
            String eventType = params.getString("eventType");
            Map<String,Object> data = new HashMap<>();
            if(params.hasKey("eventData")){
                ReadableMap eventData = params.getMap("eventData");
                if(eventData!=null){
                    // Every eventData entry is copied. Only Number entries are converted, and
                    // values of other types are stored unchanged.
                    Iterator<Map.Entry<String, Object>> iterator = eventData.getEntryIterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> keyValue = iterator.next();
                        if ( eventData.getType(keyValue.getKey()) == ReadableType.Number ) {
                            // Parsing through double keeps whole numbers exact before the cast;
                            // values past the int range do not match the cast and keep their
                            // original value.
                            double val = Double.parseDouble(keyValue.getValue().toString());
                            int valInt = (int) val;
                            //判断是否为整数
                            if (val - valInt == 0) {
                                data.put(keyValue.getKey(), valInt);
                            } else {
                                data.put(keyValue.getKey(), keyValue.getValue());
                            }
                        } else {
                            data.put(keyValue.getKey(), keyValue.getValue());
                        }
                    }
                }
            }
            // An empty result is swapped for an empty immutable map; both branches then submit the
            // event the same way.
            if(data.size()==0){
                data = ImmutableMap.of();
                burryService.submitBurryTask(CommonUtils.getEvent(eventCode,eventName,eventType,data));
            }else {
                burryService.submitBurryTask(CommonUtils.getEvent(eventCode,eventName,eventType,data));
            }
        }
    }

    private void obtainPermissions() {
    }

    /**
     * 将文件复制到下载目录，成功时回调新路径；无写权限时先申请权限
     *
     */
    @ReactMethod
    public void saveSharePdf(String localPath,Callback callback) {
        // Without write permission the system dialog is shown and the method ends; the callback is
        // not invoked in that case.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getCurrentActivity(), PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {
            // Example: localPath /data/x/report.pdf gives fileName /report.pdf, which still
            // includes the separator. File then joins it under the Downloads directory as
            // .../report.pdf.
            int i = localPath.lastIndexOf(File.separator);
            String fileName = localPath.substring(i);
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            path = new File(path, fileName).getAbsolutePath();
            // On success the callback gets the new absolute path. On any copy exception it is
            // invoked with no arguments, so JavaScript receives nothing.
            try{
                FileUtils.copyFile(localPath,path);
                callback.invoke(path);
            }catch (Exception e){
                e.printStackTrace();
                callback.invoke();
            }

        }
    }
}
