/*
 * Loads a business color theme from the assets file stheme.json into the shared
 * SThemeResourceInstance, and hands the active theme to router callbacks. init parses the file,
 * checks its version against the SDK's, keeps the keys SThemeUtils.checkColor accepts, fills in
 * missing required SThemeColorV2 colors from the default config, and then stores the map. Any
 * failure leaves the business config unset, so getConfig falls back to the defaults.
 */
package com.lanvitor.android.sdk.stheme;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanvitor.android.router.core.Router;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class STheme {

  private static final String TAG = "STheme";

  /**
   * Decodes the whole stream as UTF-8 in 2048-char chunks and returns null on a read error; the
   * reader is closed in either case.
   */
  private static String readAll(InputStream inputStream) {
    String result = null;
    Reader reader = null;

    try {
      StringBuilder contents = new StringBuilder();
      char[] buf = new char[2048];
      int len;
      reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
      while ((len = reader.read(buf, 0, buf.length)) != -1) {
        contents.append(buf, 0, len);
      }

      result = contents.toString();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch(IOException e) {
          e.printStackTrace();
        }
      }
    }

    return result;
  }

  public static void init(Application app) {
    // Runs only on the main thread, with a non-null app, and only while no business config is set,
    // so a call after a successful load does nothing.
    if (! isInMainThread()) {
      return;
    }

    if (app == null) {
      return;
    }

    if (SThemeResourceInstance.getInstance().getBusinessConfig() == null) {
      JSONObject jsonObject;
      try {
        InputStream inputStream = app.getResources().getAssets().open("stheme.json");
        String fileContent = readAll(inputStream);

        if (fileContent == null || TextUtils.isEmpty(fileContent)) {
          Log.w(TAG, "未获取到assets下配置stheme.json主题文件,启用默认配置。");
          return;
        }

        jsonObject = new JSONObject(fileContent);
      } catch (Exception e) {
        Log.w(TAG, "未获取到assets下配置stheme.json主题文件,启用默认配置。");
        return;
      }

      try {
        int version = jsonObject.getInt("version");

        // A file with a higher version than the SDK supports is rejected as a whole rather than
        // partly applied.
        if (version > SThemeResourceUtils.getSdkThemeVersion()) {
          Log.w(TAG, "当前配置文件版本为:" + version + ", 大于sdk版本："
            + SThemeResourceUtils.getSdkThemeVersion() + ", 请升级STheme版本，切换到默认配置。");
          return;
        }

        Map<String, Object> result = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();

        while (iterator.hasNext()) {
          String key = iterator.next();
          String colorValue = jsonObject.getString(key);

          if (SThemeUtils.checkColor(key, version)) {
            result.put(key, colorValue);
          } else {
            Log.w(TAG, "配置文件不应有此key：" + key + "，不要在配置文件添加无关色值，跳过该色值");
          }
        }

        for (SThemeColorV2 sThemeColor: SThemeColorV2.values()) {
          String key = sThemeColor.getColorId();
          int minVersion = sThemeColor.getMinVersion();

          // A color is required when its minVersion is at most the file's version; for example, a
          // version 1 file without color_line gets the default config's value for that key.
          if (!result.containsKey(key) && minVersion <= version) {
            Log.w(TAG, "版本是" + version + "的配置文件缺失" + key + "，此色值在最低" +
              minVersion + "版本要求提供, 使用默认色值");
            result.put(sThemeColor.getColorId(),
              SThemeResourceInstance.getInstance().getDefaultConfig().get(sThemeColor.getColorId()));
          }
        }

        SThemeResourceInstance.getInstance().setBusinessConfig(result);
      } catch (Exception e) {
        Log.w(TAG, "配置解析异常,启用默认配置。");
      }
    }
  }

  /**
   * Passes the business config if one is set, otherwise the default, to the router callback with
   * this id.
   */
  public static void getThemeAsync(int callbackId) {
    Router.invokeCallback(callbackId, SThemeResourceInstance.getInstance().getConfig());
  }

  private static boolean isInMainThread() {
    return Thread.currentThread() == Looper.getMainLooper().getThread();
  }
}
