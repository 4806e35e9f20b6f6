/*
 * Builds the upgrade dialog view from a layout chosen by the caller and fills it from UpgradeInfo.
 * Each child is looked up by id and every use is null-guarded, so a layout may leave out any of
 * these views. Strategy 1 counts as a forced upgrade: the cancel button is hidden and the forced
 * notice shown; any other value does the reverse. Both buttons are made focusable and swap
 * background drawables as focus moves.
 */
package com.lanvitor.android.sdk.prome.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitor.android.sdk.prome.R;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;

/**
 * 老的UI风格
 *
 */
public class OldUpgradeViewGetter implements UpgradeViewGetter {

  /**
   * Layout resource inflated for each call to getUpgradeView.
   */
  private int layoutId;

  public OldUpgradeViewGetter(int layoutId) {
    this.layoutId = layoutId;
  }

  @Override public View getUpgradeView(Context context, ViewGroup parent, UpgradeInfo upgradeInfo,
    View.OnClickListener nowOnClickListener, View.OnClickListener cancelOnClickListener) {

    // attachToRoot is false, so parent only supplies layout params and the caller must add the
    // returned view itself.
    View upgradeView = LayoutInflater.from(context)
      .inflate(layoutId, parent, false);
    TextView tvUpgradeTitle = (TextView) upgradeView.findViewById(R.id.prome_upgrade_title);
    TextView tvUpgradeVersionInfo =
      (TextView) upgradeView.findViewById(R.id.prome_tv_upgrade_version_info);
    TextView tvUpgradeContent = (TextView) upgradeView.findViewById(R.id.prome_upgrade_content);
    TextView tvUpgradeForceContent =
      (TextView) upgradeView.findViewById(R.id.prome_upgrade_force_content);
    TextView tvUpgradeNow = (TextView) upgradeView.findViewById(R.id.prome_upgrade_now);
    TextView tvUpgradeCancel = (TextView) upgradeView.findViewById(R.id.prome_upgrade_cancel);

    // Done before the listeners and text are set; the order between these steps does not matter,
    // since each acts on separate view state.
    changeBtnFocusState(tvUpgradeNow);
    changeBtnFocusState(tvUpgradeCancel);

    setViewClickListener(tvUpgradeNow, nowOnClickListener);
    setViewClickListener(tvUpgradeCancel, cancelOnClickListener);

    //是否是强制升级
    boolean isForceUpgrade = false;
    // Only the value 1 is forced; strategies 2 and 3 keep the cancel button.
    if (1 == upgradeInfo.getUpgradeStrategy()) {
      isForceUpgrade = true;
    }
    if (null != tvUpgradeTitle) {
      tvUpgradeTitle.setText("新版本升级");
    }
    if (null != tvUpgradeVersionInfo) {
      // A version of "2.1.0" gives "最新版本(2.1.0)".
      tvUpgradeVersionInfo.setText(String.format("最新版本(%s)",
        upgradeInfo.getUpgradeVersion()));
    }
    if (null != tvUpgradeContent) {
      tvUpgradeContent.setText(upgradeInfo.getUpgradeDesc());
    }
    if (isForceUpgrade) {
      setViewVisibility(tvUpgradeCancel, View.GONE);
      setViewVisibility(tvUpgradeForceContent, View.VISIBLE);
    } else {
      setViewVisibility(tvUpgradeCancel, View.VISIBLE);
      setViewVisibility(tvUpgradeForceContent, View.GONE);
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

    // Without focusability the buttons could not take focus in non-touch mode, and the listener
    // below would never fire.
    btn.setFocusable(true);
    /**
     * 替换Focus效果
     */
    btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View view, boolean b) {
        // b is true when the button gains focus, so the focus drawable shows only while it holds
        // focus.
        if (b) {
          btn.setBackgroundResource(R.drawable.prome_btn_selector_focus);
        } else {
          btn.setBackgroundResource(R.drawable.prome_btn_selector);
        }
      }
    });
  }

}
