/*
 * A RecyclerView that runs the base detach handling only while the view still reports being
 * attached to a window, and prints any exception raised during that detach instead of letting it
 * propagate.
 */
package com.lanvitor.android.sdk.pureshare.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class FixedRecyclerView extends RecyclerView {
  public FixedRecyclerView(Context context) {
    super(context);
  }

  public FixedRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FixedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override protected void onDetachedFromWindow() {
    try {
      if (isAttachedToWindow()) {
        super.onDetachedFromWindow();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
