package com.lanvitor.android.sdk.smartrefresh.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvitor.android.sdk.smartrefresh.layout.api.RefreshHeader;
import com.lanvitor.android.sdk.smartrefresh.layout.api.RefreshKernel;
import com.lanvitor.android.sdk.smartrefresh.layout.api.RefreshLayout;
import com.lanvitor.android.sdk.smartrefresh.layout.constant.RefreshState;
import com.lanvitor.android.sdk.smartrefresh.layout.constant.SpinnerStyle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric runs the view tree, touch dispatch and the main looper on the JVM, so drags and
 * state changes can be checked synchronously.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartRefreshLayoutTest {
  private SmartRefreshLayout layout;
  /**
   * Listener callbacks in the order they were made. The assertions compare whole lists, so any
   * extra or repeated call fails them.
   */
  private final List<String> calls = new ArrayList<>();
  /**
   * Every state the layout reports to the header, kept so the sequence a drag passes through can
   * be checked.
   */
  private final List<RefreshState> headerStates = new ArrayList<>();

  /**
   * Builds a layout with a 100 px header over clickable content and sizes it to 480x800 before any
   * drag, so the header height the spinner compares against is known.
   */
  @Before public void setUp() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    layout = new SmartRefreshLayout(activity);
    Header header = new Header(activity);
    layout.addView(header, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
    View content = new View(activity);
    content.setClickable(true); // takes the touches first, as a web view does
    layout.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    activity.setContentView(layout, new FrameLayout.LayoutParams(480, 800));
    // Measured and laid out directly at the same 480x800 as the window, so sizes are set without
    // waiting for a traversal.
    layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    layout.layout(0, 0, 480, 800);
    layout.setOnRefreshListener(refreshLayout -> calls.add("refresh"));
    layout.setOnLoadMoreListener(refreshLayout -> calls.add("loadMore"));
  }

  @Test public void pullDownRefreshesAndPullUpLoadsMore() {
    drag(400, 800); // 400 px pulled at half rate: past the 100 px header
    assertEquals(List.of("refresh"), calls);
    assertEquals(RefreshState.Refreshing, layout.getState());
    // A long enough pull passes through pull, release and refreshing. Only membership is checked,
    // since other states may be reported between them.
    assertTrue(headerStates.containsAll(List.of(RefreshState.PullDownToRefresh, RefreshState.ReleaseToRefresh, RefreshState.Refreshing)));
    assertFalse("busy: no second refresh", layout.autoRefresh());
    layout.finishRefresh();
    // The layout returns to None only after the main looper has run what finishRefresh queued.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(RefreshState.None, layout.getState());

    // A 400 px pull upward from the content starts load more. The refresh listener is not called a
    // second time.
    drag(600, 200);
    assertEquals(List.of("refresh", "loadMore"), calls);
    assertEquals(RefreshState.Loading, layout.getState());
    layout.finishLoadMore();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(RefreshState.None, layout.getState());
  }

  @Test public void shortPullOrDisabledRefreshCallsNothing() {
    drag(400, 500); // 100 px pulled is 50 px of spinner: under the header's height
    assertEquals(RefreshState.None, layout.getState());
    // With refresh disabled, neither a full pull nor autoRefresh calls the listener.
    layout.setEnableRefresh(false);
    drag(400, 800);
    assertFalse(layout.autoRefresh());
    assertTrue(calls.isEmpty());
    layout.setEnableRefresh(true);
    // Re-enabled, autoRefresh starts refreshing without a drag and calls the listener before it
    // returns.
    assertTrue(layout.autoRefresh());
    assertEquals(List.of("refresh"), calls);
  }

  /**
   * Sends one DOWN, ten evenly spaced MOVEs and one UP at x = 100, one millisecond apart. For
   * example, 400 to 800 moves in 40 px steps. Events go to the layout itself, so it sees them
   * before the clickable content.
   */
  private void drag(float fromY, float toY) {
    long t = SystemClock.uptimeMillis();
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
    for (int i = 1; i <= 10; i++) {
      float y = fromY + (toY - fromY) * i / 10;
      layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, y, 0));
    }
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, toY, 0));
  }

  /**
   * Header with Translate style whose only behaviour is recording each new state. onFinish returns
   * 0, and every other callback is ignored.
   */
  private class Header extends View implements RefreshHeader {
    Header(Activity activity) { super(activity); }
    @Override public View getView() { return this; }
    @Override public SpinnerStyle getSpinnerStyle() { return SpinnerStyle.Translate; }
    @Override public void setPrimaryColors(int... colors) {}
    @Override public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {}
    @Override public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {}
    @Override public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {}
    @Override public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {}
    @Override public int onFinish(RefreshLayout refreshLayout, boolean success) { return 0; }
    @Override public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {}
    @Override public boolean isSupportHorizontalDrag() { return false; }
    @Override public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
      headerStates.add(newState);
    }
  }
}
