/*
 * Gives WebView JavaScript the active theme config, business or default, as a JSON string.
 */
package com.lanvitor.android.sdk.stheme;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

public class SThemeJavaInterface {
  @JavascriptInterface
  public String getTheme() {
    return new JSONObject(SThemeResourceInstance.getInstance().getConfig()).toString();
  }
}
