/*
 * Bottom sheet whose content is a view given to, or inflated by, its Builder and then returned
 * from createView.
 */
package com.lanvitor.android.jarvis.webview.bridge.widget.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.lanvitor.widgets.dimwindow.AbstractBottomSheetPopWindow;

/**
 * 支持自定义布局
 */
public class BottomSheetPopWindow extends AbstractBottomSheetPopWindow {

  private View mView;

  protected BottomSheetPopWindow(Context context) {
    super(context);
  }

  @Override protected View createView() {
    return mView;
  }

  private void setView(View view) {
    this.mView = view;
  }

  public static class Builder {

    private Context context;

    private View view;
    @LayoutRes
    private int res;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setContentView(View view) {
      this.view = view;
      return this;
    }

    public Builder setContentView(@LayoutRes int res) {
      this.res = res;
      return this;
    }

    public BottomSheetPopWindow create() {
      BottomSheetPopWindow popupWidnow = new BottomSheetPopWindow(context);
      // A layout id wins over a view set with setContentView, since the inflated view replaces it,
      // and zero means no id was set. Inflating against getParent with attach false keeps the
      // root's layout params without adding it to that parent.
      if (res != 0) {
        view = LayoutInflater.from(context).inflate(res, popupWidnow.getParent(), false);
      }
      popupWidnow.setView(view);
      return popupWidnow;
    }

    public BottomSheetPopWindow show() {
      BottomSheetPopWindow popupWidnow = create();
      popupWidnow.show();
      return popupWidnow;
    }

  }
}
