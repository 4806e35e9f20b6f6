package com.lanvitor.android.sdk.splash.util;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanvitor.android.sdk.mobstat.lib.MobStat;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for WebView setup and for sending events through MobStat.
 */
public class MobStatUtils {

  /**
   * config web view
   *
   * @param webview this webview will be configured
   */
  public static void configureWebView(WebView webview){
    // The public overload always appends the user agent marker.
    configureWebView(webview, true);
  }

  private static void configureWebView(WebView webview, boolean showByProgress) {

    webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

    WebSettings webSettings = webview.getSettings();
    // enable javascript
    webSettings.setJavaScriptEnabled(true);
    //Compatible with window.open method
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    // compatible with file url
    webSettings.setAllowUniversalAccessFromFileURLs(false);
    // Pages loaded from file URLs may read other file URLs but not content from other origins.
    webSettings.setAllowFileAccessFromFileURLs(true);
    // 在 UA 上加一个标识, 让 web 可以区分这个端
    if (showByProgress) {
      // Appended to the current value, so configuring the same WebView twice adds the marker
      // twice.
      webSettings.setUserAgentString(webSettings.getUserAgentString() + " Lanvitor/Dafengche/2.0.1");
    }

    // 让 webpage 提供视大视图, 而不是当前浏览器容器的视图
    webSettings.setUseWideViewPort(true);

    // 不使用缓存
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

    // enable local storage
    webSettings.setDomStorageEnabled(true);

    // setMixedContentMode and setAcceptThirdPartyCookies exist only from API 21. Compatibility
    // mode lets a secure page load some insecure content.
    if (Build.VERSION.SDK_INT >= 21) {
      webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    }
  }

  /**
   * S埋点上传
   *
   * @param eventId 埋点事件唯一ID
   */
  public static void addBury(String eventId) {
    // A null or empty event id drops the event without any call.
    if (!TextUtils.isEmpty(eventId)) {
      MobStat.onEvent(eventId);
    }
  }

  /**
   * S埋点上传
   *
   * @param eventId 埋点事件唯一ID
   * @param extraInfo 埋点事件参数
   */
  public static void addBury(String eventId, Map<String, String> extraInfo) {
    if (!TextUtils.isEmpty(eventId)) {
      MobStat.onEvent(eventId, extraInfo);
    }
  }

  /**
   * S埋点上传
   *
   * @param eventId 埋点事件唯一ID
   * @param carId 商品ID
   */
  public static void addBury(String eventId, String carId) {
    // Sends only carId as an extra.
    addBury(eventId, carId, null);
  }

  /**
   * S埋点上传，专门用于"分享出去"的
   *
   * @param eventId 埋点事件唯一ID
   * @param carId 商品ID
   * @param shareUrl 分享链接
   */
  public static void addBury(String eventId, String carId, String shareUrl) {
    addBury(eventId, carId, shareUrl, null);
  }

  /**
   * S埋点上传
   *
   * @param eventId 埋点事件唯一ID
   * @param carId 商品ID
   * @param shareUrl 分享链接
   * @param posterId 发起分享的海报ID
   */
  public static void addBury(String eventId, String carId, String shareUrl, String posterId) {
    // A null or empty id drops the event.
    if (TextUtils.isEmpty(eventId)) {
      return;
    }
    // With no non-empty extra, the plain event is sent instead of an empty map. Only non-empty
    // values become keys, so carId "42" with null shareUrl and posterId sends {carId=42}.
    if (TextUtils.isEmpty(carId) && TextUtils.isEmpty(shareUrl) && TextUtils.isEmpty(posterId)) {
      MobStat.onEvent(eventId);
    } else {
      HashMap<String, String> map = new HashMap<>();
      if (!TextUtils.isEmpty(carId)) {
        map.put("carId", carId);
      }
      if (!TextUtils.isEmpty(shareUrl)) {
        map.put("shareUrl", shareUrl);
      }
      if (!TextUtils.isEmpty(posterId)) {
        map.put("posterId", posterId);
      }
      MobStat.onEvent(eventId, map);
    }
  }
}
