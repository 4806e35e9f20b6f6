/*
 * Holds the process-wide theme: a default color map parsed once from an embedded JSON string, and
 * an optional business map set by STheme.init. getConfig prefers the business map whenever one is
 * set, so callers always see one or the other.
 */
package com.lanvitor.android.sdk.stheme;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SThemeResourceInstance {

  private final Map<String, Object> defaultConfig;
  private Map<String, Object> businessConfig;
  private static volatile SThemeResourceInstance singleton;
  private static final String TAG = "SThemeInstance";

  /**
   * Keeps only the keys SThemeUtils.checkColor accepts for the embedded version 2; if parsing
   * fails partway, the keys already added remain and the error is only logged.
   */
  private SThemeResourceInstance() {
    defaultConfig = new HashMap<>();

    try {
      JSONObject colorValues = new JSONObject(defaultThemeConfig);
      int version = colorValues.getInt("version");
      Iterator<String> iterator = colorValues.keys();

      while (iterator.hasNext()) {
        String key = iterator.next();
        String colorValue = colorValues.getString(key);

        if (SThemeUtils.checkColor(key, version)) {
          defaultConfig.put(key, colorValue);
        }
      }
    } catch (Exception e) {
      Log.w(TAG, "默认配置解析异常");
    }
  }

  private static final String defaultThemeConfig = "{\n" +
    "  \"version\": 2,\n" +
    "  \"color_primary\": \"#264AFF\",\n" +
    "  \"color_primary_text\": \"#264AFF\",\n" +
    "  \"color_primary_disable\": \"#D4DBFF\",\n" +
    "  \"color_primary_selected_bg\": \"#E9EDFF\",\n" +
    "  \"color_primary_selected_text\": \"#264AFF\",\n" +
    "  \"color_background_warning\": \"#FF3D00\",\n" +
    "  \"color_background_success\": \"#21D95E\",\n" +
    "  \"color_link\": \"#264AFF\",\n" +
    "  \"color_background_notice\": \"#FFAF00\",\n" +
    "  \"color_text_title\": \"#000000\",\n" +
    "  \"color_text_body\": \"#5E5E66\",\n" +
    "  \"color_text_caption\": \"#8D8E99\",\n" +
    "  \"color_text_hint\": \"#B0B1B8\",\n" +
    "  \"color_text_anti\": \"#FFFFFF\",\n" +
    "  \"color_line\": \"#EDEDF0\",\n" +
    "  \"color_background_page\": \"#F2F3F5\",\n" +
    "  \"color_background_block\": \"#F7F8FA\",\n" +
    "  \"color_mask\": \"#99000000\"\n" +
    "}";

  public Map<String, Object> getDefaultConfig() {
    return defaultConfig;
  }

  /**
   * Replaces the whole map; passing null makes getConfig return the defaults again.
   */
  public void setBusinessConfig(Map<String, Object> businessConfig) {
    this.businessConfig = businessConfig;
  }

  public Map<String, Object> getBusinessConfig() {
    return this.businessConfig;
  }

  /**
   * Returns the stored map itself, not a copy, so edits made by callers change the live theme.
   */
  public Map<String, Object> getConfig() {
    return businessConfig == null ? defaultConfig : businessConfig;
  }

  /**
   * Double-checked locking; the volatile field makes the fully constructed instance visible to
   * other threads.
   */
  public static SThemeResourceInstance getInstance() {
    if (singleton == null) {
      synchronized (SThemeResourceInstance.class) {
        if (singleton == null) {
          singleton = new SThemeResourceInstance();
        }
      }
    }

    return singleton;
  }
}
