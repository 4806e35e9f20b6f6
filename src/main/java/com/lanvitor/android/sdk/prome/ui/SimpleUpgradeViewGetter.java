/*
 * Builds the upgrade dialog from the fixed prome_upgrade_dialog_v3 layout: a title carrying the
 * version, a description in a scroll view capped at 270dp, and buttons set up by strategy. Title,
 * content, scroll view, now button and icon are used without null checks, so the layout must
 * contain them; only notice, cancel and the listener targets are guarded. Strategy 1 is forced:
 * "立即升级", notice shown, cancel hidden; any other value shows "立即体验" and the cancel button. The
 * logo is replaced when the config gives a positive resource id.
 */
package com.lanvitor.android.sdk.prome.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.prome.Prome;
import com.lanvitor.android.sdk.prome.R;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.ui.widget.MaxHeightScrollView;

/**
 * 简洁的UI风格
 *
 */
public class SimpleUpgradeViewGetter implements UpgradeViewGetter {

  public SimpleUpgradeViewGetter() {
  }

  @Override public View getUpgradeView(Context context, ViewGroup parent, UpgradeInfo upgradeInfo,
    View.OnClickListener nowOnClickListener, View.OnClickListener cancelOnClickListener) {
    // attachToRoot is false; parent only supplies layout params.
    View upgradeView = LayoutInflater.from(context)
      .inflate(R.layout.prome_upgrade_dialog_v3, parent, false);
    TextView tvUpgradeTitle = (TextView) upgradeView.findViewById(R.id.tv_title);
    TextView tvUpgradeNotice = upgradeView.findViewById(R.id.tv_notice);
    TextView tvUpgradeContent = (TextView) upgradeView.findViewById(R.id.tv_content);
    MaxHeightScrollView sv_content = (MaxHeightScrollView) upgradeView.findViewById(R.id.sv_content);
    TextView tvUpgradeNow = (TextView) upgradeView.findViewById(R.id.prome_upgrade_now);
    TextView tvUpgradeCancel = (TextView) upgradeView.findViewById(R.id.prome_upgrade_cancel);
    ImageView iconImg = (ImageView)upgradeView.findViewById(R.id.iv_icon);

    changeBtnFocusState(tvUpgradeNow);
    changeBtnFocusState(tvUpgradeCancel);

    setViewClickListener(tvUpgradeNow, nowOnClickListener);
    setViewClickListener(tvUpgradeCancel, cancelOnClickListener);

    //是否是强制升级
    boolean isForceUpgrade = false;
    if (1 == upgradeInfo.getUpgradeStrategy()) {
      isForceUpgrade = true;
    }
    // A version of "3.0" gives "发现新版本(3.0)".
    tvUpgradeTitle.setText(String.format(
      "发现新版本(%s)",
      upgradeInfo.getUpgradeVersion()));
    // The cap is converted to pixels per device: at density 2.0, 270dp becomes 540px.
    sv_content.setMaxHeight(dp2px(270,context));
    tvUpgradeContent.setText(upgradeInfo.getUpgradeDesc());
    // Forced upgrades drop the cancel button, so the only way out is the now button.
    if (isForceUpgrade) {
      tvUpgradeNow.setText("立即升级");
      setViewVisibility(tvUpgradeNotice, View.VISIBLE);
      setViewVisibility(tvUpgradeCancel, View.GONE);
    } else {
      tvUpgradeNow.setText("立即体验");
      setViewVisibility(tvUpgradeNotice, View.GONE);
      setViewVisibility(tvUpgradeCancel, View.VISIBLE);
    }
    //修改LOGO
    if (Prome.config.getLogoResourceId() > 0){
      iconImg.setImageResource(Prome.config.getLogoResourceId());
    }
    return upgradeView;
  }

  private void setViewVisibility(View view, int visibility) {
    if (null != view) {
      view.setVisibility(visibility);
    }
  }

  private void setViewClickListener(View view, View.OnClickListener clickListener) {
    if (null != view) {
      view.setOnClickListener(clickListener);
    }
  }

  private void changeBtnFocusState(final View btn) {
    if (btn == null) return;

    // Lets the buttons take focus without touch, so the focus listener can swap drawables.
    btn.setFocusable(true);
    /**
     * 替换Focus效果
     */
    btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View view, boolean b) {
        if (b) {
          btn.setBackgroundResource(R.drawable.prome_btn_selector_focus);
        } else {
          btn.setBackgroundResource(R.drawable.prome_btn_selector);
        }
      }
    });
  }

  /**
   * applyDimension multiplies dp by display density and Math.round picks the nearest pixel: 270dp
   * at density 1.33 is 359.1, rounded to 359.
   */
  private static int dp2px(int dp, Context context) {
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
      dp,
      context.getResources()
        .getDisplayMetrics()));
  }
}
