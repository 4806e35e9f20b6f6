/*
 * Root view created by SCRNActivityDelegate that calls SplashScreen.hide() each time a child view
 * is added, so the splash disappears once React renders into it.
 */
package com.lanvitor.android.sdk.naughty.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.react.ReactRootView;
import com.lanvitor.android.sdk.naughty.util.SplashScreen;

public class SCReactRootView extends ReactRootView {

  public SCReactRootView(Context context) {
    super(context);
  }

  public SCReactRootView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SCReactRootView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onViewAdded(View child) {
    super.onViewAdded(child);
    // 去除splashScreen
    SplashScreen.hide();
  }
}
