package com.lanvitor.android.sdk.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitor.android.router.core.BaseModule;
import com.lanvitor.android.router.core.IntellijCall;
import com.lanvitor.android.router.core.MethodInfo;
import com.lanvitor.android.router.core.RouteModules;
import com.lanvitor.android.sdk.keyboard.widgit.KeyBoardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The keyboards as their caller (a route that hands KeyboardHelper a request code) shows them: each key sends
 * {"data": key} to that request code, which the page types into its input.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardHelperTest {
  /**
   * Every map the caller receives, in order. show() clears it, so index 0 is always the height of
   * the board just shown.
   */
  private Activity activity;
  private final List<Map<String, Object>> results = new ArrayList<>();

  @Before public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Registers "keyboardTest" with a "show" method taking __RouterId__ and type, so IntellijCall
    // reaches KeyboardHelper as a route would. tearDown removes it so the next test can register
    // it again.
    BaseModule keyboard = RouteModules.newEmptyModule("keyboardTest");
    keyboard.addMethod(new MethodInfo(keyboard, KeyboardHelper.class, false, void.class, "show",
        new MethodInfo.ParamInfo("__RouterId__", int.class, false),
        new MethodInfo.ParamInfo("type", String.class, false)) {
      @Override public Object invoke(Map<String, Object> params) {
        // The Context comes under the null key, not under a named parameter.
        KeyboardHelper.getInstance().show((Integer) params.get("__RouterId__"), (String) params.get("type"),
            (android.content.Context) params.get(null));
        return void.class;
      }
    });
  }

  @After public void tearDown() {
    RouteModules.remove("keyboardTest");
  }

  @Test public void typesVinIdCardDateAndPlateRefusingKeysNotAllowed() {
    StringBuilder input = new StringBuilder();
    show("VIN");
    // Four 44dp rows plus three 12dp gaps plus the bar: 176 + 36 + 54 = 266. This is the first
    // result, sent before any key is pressed.
    assertEquals(44 * 4 + 12 * 3 + 54, results.get(0).get("height")); // four rows of keys under the 54dp bar
    // The VIN board still shows I, O and Q, or type() would fail to find them. Pressing them sends
    // nothing, so only L, S and 1 reach the input.
    type(input, "L", "S", "I", "O", "Q", "1"); // I, O and Q are not in VINs
    assertEquals("LS1", input.toString());

    // The input is not cleared between boards, so each board's keys append to what came before.
    show("IDCard");
    type(input, "3", "X");
    show("Date");
    type(input, "2", "0");
    show("PlateProvince");
    type(input, "京");
    show("PlateNumber");
    type(input, "A", "I", "8", "警");
    assertEquals("LS13X20京A8警", input.toString());

    // Finishing reports a height of 0 and removes the board from the window.
    activity.findViewById(R.id.keyboard_finish_tv).performClick();
    assertEquals(0, results.get(results.size() - 1).get("height"));
    assertNull(board());
  }

  @Test public void eachRowHoldsTheKeysItsConfigNames() {
    show("VIN");
    ViewGroup grid = (ViewGroup) ((ViewGroup) board().getChildAt(0)).getChildAt(1);
    List<Integer> rows = new ArrayList<>();
    // Keys are laid out row by row. A key whose top differs from the previous key's top starts a
    // new row count. This relies on the grid's children being in row order.
    for (int i = 0, top = -1; i < grid.getChildCount(); i++) {
      if (grid.getChildAt(i).getTop() != top) rows.add(0);
      top = grid.getChildAt(i).getTop();
      rows.set(rows.size() - 1, rows.get(rows.size() - 1) + 1);
    }
    assertEquals(List.of(10, 10, 9, 7), rows); // 1-0, Q-P, A-L, Z-M
  }

  @Test public void aKeySlidOffBeforeTheFingerLiftsIsNotSent() {
    show("VIN");
    KeyBoardView board = board();
    ViewGroup grid = (ViewGroup) ((ViewGroup) board.getChildAt(0)).getChildAt(1);
    View key = grid.getChildAt(0); // "1"
    // The point is in the board's frame: the grid's offset in its parent plus the key's centre in
    // the grid. This holds only while the grid's parent sits at the board's top-left.
    float x = grid.getLeft() + key.getLeft() + key.getWidth() / 2f;
    float y = grid.getTop() + key.getTop() + key.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    // y = 5 lies inside the 54dp bar, so the finger lifts off every key.
    board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 5, 0)); // onto the bar above the keys
    board.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 5, 0));
    assertEquals(1, results.size()); // only the keyboard's height
  }

  private void show(String type) {
    results.clear();
    IntellijCall.create("keyboardTest", "show").put("type", type).call(activity, results::add);
    View decor = activity.getWindow().getDecorView();
    // Without a measure and layout pass, every view sits at 0,0 with no size, and the touch
    // coordinates would hit nothing.
    decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, 480, 800);
  }

  private KeyBoardView board() {
    View view = activity.findViewById(R.id.keyboard_content);
    return view instanceof KeyBoardView ? (KeyBoardView) view : null;
  }

  /** Presses each key, as a finger does, and types what the keyboard sends. */
  private void type(StringBuilder input, String... keys) {
    KeyBoardView board = board();
    ViewGroup grid = (ViewGroup) ((ViewGroup) board.getChildAt(0)).getChildAt(1); // under the finish bar
    for (String key : keys) {
      // Only the results that arrive after this press are read for this key.
      int sent = results.size();
      View keyView = null;
      for (int i = 0; i < grid.getChildCount(); i++) {
        // The last matching key wins. If no key matches, keyView stays null and the lines below
        // throw, failing the test.
        if (key.equals(((TextView) grid.getChildAt(i)).getText().toString())) keyView = grid.getChildAt(i);
      }
      float x = grid.getLeft() + keyView.getLeft() + keyView.getWidth() / 2f;
      float y = grid.getTop() + keyView.getTop() + keyView.getHeight() / 2f;
      long t = SystemClock.uptimeMillis();
      // A down and an up at the same point 50 ms apart make a tap.
      board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
      board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
      for (Map<String, Object> result : results.subList(sent, results.size())) {
        // Results without "data", such as the height, are not typed.
        if (result.containsKey("data")) input.append(result.get("data"));
      }
    }
  }
}
