/*
 * A full-screen, focusable popup with a dim backdrop that shows a title, a message and
 * cancel/continue buttons from one inflated layout. Both constructors bind the views before
 * anything else, so every setter works as soon as the object exists. setOnResultListener makes
 * each button dismiss the window and then report which one was pressed. showCenter displays it
 * centered in the anchor view's window.
 */
package com.lanvitor.fengche.lib.base.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.R;

/**
 * 确认提示框
 */
public class CommonPromptWindow extends PopupWindow {

  TextView mTitle;
  TextView mContent;
  TextView btnCancel;
  TextView btnContinue;
  View mVerLine;

  public CommonPromptWindow(Context context) {
    // MATCH_PARENT in both directions lets the translucent background cover the whole screen
    // around the dialog content.
    super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    View contentView = View.inflate(context, R.layout.baselib_popview_common_prompt, null);
    initView(contentView);
    setContentView(contentView);
    setFocusable(true);
    // ARGB 0x55000000 is black at alpha 0x55 (85/255, about one third opaque), which dims what
    // lies behind the popup.
    setBackgroundDrawable(new ColorDrawable(0x55000000));
    setAnimationStyle(R.style.PopupAnimation);
  }

  /**
   * Same setup as the one-argument constructor, except that the button labels are set right after
   * the views are bound.
   */
  public CommonPromptWindow(Context context, String cancel, String con) {
    super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    View contentView = View.inflate(context, R.layout.baselib_popview_common_prompt, null);
    initView(contentView);
    btnCancel.setText(cancel);
    btnContinue.setText(con);
    setContentView(contentView);
    setFocusable(true);
    setBackgroundDrawable(new ColorDrawable(0x55000000));
    setAnimationStyle(R.style.PopupAnimation);
  }

  private void initView(View contentView) {
    mTitle = (TextView) contentView.findViewById(R.id.popview_common_prompt_title);
    mContent = (TextView) contentView.findViewById(R.id.popview_common_prompt_content);
    btnContinue = (TextView) contentView.findViewById(R.id.popview_common_prompt_continue);
    btnCancel = (TextView) contentView.findViewById(R.id.popview_common_prompt_cancel);
    mVerLine = contentView.findViewById(R.id.baselib_common_prompt_ver_line);
  }

  /**
   * Until this is called, neither button does anything. The window is dismissed before the
   * callback runs, so the callback can safely show another popup. The listener is used without a
   * null check on click.
   */
  public void setOnResultListener(final OnResult handleReuslt) {
    btnContinue.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dismiss();
        handleReuslt.onConfirm();
      }
    });
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dismiss();
        handleReuslt.onCancel();
      }
    });
  }

  /**
   * Hides the title and restyles the message in its place. The size 18 is in scaled pixels, the
   * default unit of setTextSize(float).
   */
  public void setNoTitle(String content) {
    mTitle.setVisibility(View.GONE);
    mContent.setText(content);
    mContent.setTextColor(ContextCompat.getColor(mContent.getContext(), R.color.base_fc_c4));
    mContent.setTextSize(18);
  }

  public void setTitle(String title) {
    this.mTitle.setText(title);
  }

  public void setTitle(@StringRes int titleRes) {
    this.mTitle.setText(titleRes);
  }

  public void setContent(String content) {
    this.mContent.setText(content);
  }

  public void setContent(@StringRes int contentRes) {
    this.mContent.setText(contentRes);
  }

  public void setContinueText(@StringRes int continueTextRes) {
    this.btnContinue.setText(continueTextRes);
  }

  public void setContinueText(String continueText) {
    this.btnContinue.setText(continueText);
  }

  public void setCancelText(@StringRes int cancelTextRes) {
    this.btnCancel.setText(cancelTextRes);
  }

  public void setCancelText(String cancelText) {
    this.btnCancel.setText(cancelText);
  }

  /**
   * If the anchor's window token is no longer valid, for example because the host activity is
   * gone, nothing is shown and the caller sees no error.
   */
  public void showCenter(View v) {
    try {
      showAtLocation(v, Gravity.CENTER, 0, 0);
    } catch (WindowManager.BadTokenException e) {
      // window has already been destroyed 主要由于某些Activity不会存在了 Window token还在使用的问题
    }
  }

  /**
   * 隐藏继续按钮
   */
  public void hideContinue() {
    // The divider and the continue button are hidden, and cancel gets zero width with weight 2 so
    // it fills the row. These layout params assume the button's parent is a TableRow.
    mVerLine.setVisibility(View.GONE);
    btnContinue.setVisibility(View.GONE);
    TableRow.LayoutParams params = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
    btnCancel.setLayoutParams(params);
  }

  /**
   * Exactly one of these methods is called per button click, after the window has been dismissed.
   */
  public interface OnResult {

    void onConfirm();

    void onCancel();
  }
}
