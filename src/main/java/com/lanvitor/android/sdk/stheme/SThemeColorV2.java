/*
 * Current set of 18 theme color keys, each with the lowest theme file version that must include
 * it. STheme.init uses this list to find required colors missing from a business file and fills
 * them from the defaults. getColor resolves a key through SThemeResourceUtils.getColorById.
 */
package com.lanvitor.android.sdk.stheme;

public enum SThemeColorV2 {
    /**
     * Every constant has minVersion 1, so a file of version 1 or higher must supply all 18 colors
     * or has the missing ones filled from the defaults.
     */
    PrimaryColor("color_primary", 1),

    PrimaryTextColor("color_primary_text", 1),

    PrimaryDisableColor("color_primary_disable", 1),

    PrimarySelectedBgColor("color_primary_selected_bg", 1),

    PrimarySelectedTextColor("color_primary_selected_text", 1),

    LinkColor("color_link", 1),

    BackgroundNoticeColor("color_background_notice", 1),

    BackgroundSuccessColor("color_background_success", 1),

    BackgroundWarningColor("color_background_warning", 1),

    TextTitleColor("color_text_title", 1),

    TextBodyColor("color_text_body", 1),

    TextCaptionColor("color_text_caption", 1),

    TextHintColor("color_text_hint", 1),

    TextAntiColor("color_text_anti", 1),

    LineColor("color_line", 1),

    BackgroundPageColor("color_background_page", 1),

    BackgroundBlockColor("color_background_block", 1),

    MaskColor("color_mask", 1);

  public static final int SDK_THEME_VERSION = 2;

  public static final int CUR_MIN_VERSION = 1;

  private final String colorId;
  private final int minVersion;

  SThemeColorV2(String colorId, int minVersion) {
    this.colorId = colorId;
    this.minVersion = minVersion;
  }

  public String getColorId() {
    return colorId;
  }

  public int getMinVersion() {
    return minVersion;
  }

  public int getColor() {
    return SThemeResourceUtils.getColorById(colorId);
  }
}
