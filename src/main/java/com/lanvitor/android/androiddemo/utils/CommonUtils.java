/*
 * Assembles maps describing the app, the device and the signed-in user for event reporting and
 * request headers. getEvent nests platformInfo and loginInfo beside the caller's event code, name,
 * type and data. The user values come from UserInfoManger's cached UserInfo, so they reflect
 * whatever was last logged in or stored. getRefUrl resolves a reporting endpoint by key from a
 * fixed table.
 */
package com.lanvitor.android.androiddemo.utils;

import android.content.Context;
import android.os.Build;

import com.facebook.common.internal.ImmutableMap;
import com.lanvitor.android.androiddemo.user.UserInfoManger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils {

  /**
   * Builds a fresh HashMap on each call. data is put in as given, so later changes to that map
   * show up in the event.
   */
  public static Map<String, Object> getEvent(String eventCode, String eventName, String eventType, Map<String, Object> data) {
    Map<String, Object> event = new HashMap<>();
    //--------------------------------------本地获取---------------------------------------------
    event.put("platform", platformInfo());
    //--------------------------------------登录获取----------------------------------------------
    event.put("loginInfo", loginInfo());
    //---------------------------------------自定义-------------------------------------------------
    event.put("eventCode", eventCode);
    event.put("eventName", eventName);
    event.put("eventType", eventType);
    event.put("eventData", data);//具体信息

    return event;
  }

    public static Map<String, Object> platformInfo() {
        Map<String, Object> platformInfo = new HashMap<>();
        //---------------------------------------常量-------------------------------------------------
        platformInfo.put("appCode", "ycpVIP");
        platformInfo.put("appName", "易诚拍");
        platformInfo.put("appVersion", "3.8.5");
        //---------------------------------------系统提供---------------------------------------------
        platformInfo.put("deviceModel", android.os.Build.MODEL);
        platformInfo.put("deviceName", android.os.Build.DEVICE);
        StringBuilder sb = new StringBuilder();
        sb.append("android : ");
        sb.append(Build.VERSION.RELEASE);
        // Finds the name of the running API level by scanning the public constants of
        // Build.VERSION_CODES for one equal to SDK_INT; each matching constant appends its own
        // section. On API 29 with release 10 the string becomes "android : 10 : Q : sdk=29".
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;
            try {
                // The constants are static, so the receiver object is ignored. A field that cannot
                // be read keeps -1, which no SDK_INT equals.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException | IllegalAccessException e) {
                e.printStackTrace();
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                sb.append(" : ");
                sb.append(fieldName);
                sb.append(" : ");
                sb.append("sdk=");
                sb.append(fieldValue);
            }
        }
        platformInfo.put("os", sb.toString());
        platformInfo.put("osVersion", Build.VERSION.RELEASE );
        return platformInfo;
    }

    public static Map<String, Object> loginInfo() {
        Map<String, Object> loginInfo = new HashMap<>();

        // getUserInfo never returns null, so only iid is checked; with no logged-in user the map
        // comes back empty.
        if (UserInfoManger.getUserInfo().getIid() != null) {
            loginInfo.put("userId", UserInfoManger.getUserInfo().getIid());
            loginInfo.put("shopId", UserInfoManger.getUserInfo().getShopCode());
        }

        return loginInfo;
    }

  public static Map<String, String> getHeaders() {
    Map<String, String> map = new HashMap<>();
    // Values can be null when the stored user lacks them. Authorization joins token type and token
    // with nothing between, the same way the header interceptor in ServiceAccessorEx does.
    map.put("token", UserInfoManger.getUserInfo().getToken());
    map.put("appName", UserInfoManger.getUserInfo().getAppName());
    map.put("tt", UserInfoManger.getUserInfo().getToken());
    map.put("version", "3.8.5");
    map.put("appscheme", "yichengpaizunxiangban");
    map.put("userId", UserInfoManger.getUserInfo().getIid());
    map.put("Authorization", UserInfoManger.getUserInfo().getTokenType() + UserInfoManger.getUserInfo().getToken());
    return map;
  }

  public void setBadgeNumber(Context context, int number) {
  }

  private static final Map<String, String> prerealeaseUrls = ImmutableMap.of(
      "event_add_record", "http://message-test.example/ambushPoint/data"
  );

  private static final Map<String, String> debugUrls = ImmutableMap.of(
      "event_add_record", "http://message-test.example/ambushPoint/data"
  );

  private static final Map<String, String> releaseUrls = ImmutableMap.of(
      "event_add_record", "https://message.example/ambushPoint/data"
  );

  /**
   * Looks only in releaseUrls; a key not found there returns null.
   */
  public static String getRefUrl(String key) {
    return releaseUrls.get(key);
  }
}
