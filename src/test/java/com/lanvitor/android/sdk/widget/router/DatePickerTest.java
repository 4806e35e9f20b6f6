package com.lanvitor.android.sdk.widget.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanvitor.android.router.core.IntellijCall;
import com.lanvitor.android.sdk.widget.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {
  /**
   * Collects every answer handed to a call's callback, one map per answer.
   */
  private final List<Map<String, Object>> results = new ArrayList<>();

  @Test public void opensThePickerAndHandsTheChosenDateBack() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // as the recognition result view opens it
    IntellijCall.create("datePicker", "open").put("format", "yyyy/MM/dd").put("title", "注册时间")
        .put("value", "2020/05/06").put("minDate", "2004-01").put("maxDate", "").call(activity, results::add);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("注册时间", ((TextView) dialog.findViewById(R.id.widget_date_picker_title)).getText().toString());
    NumberPicker year = dialog.findViewById(R.id.widget_date_picker_year);
    NumberPicker month = dialog.findViewById(R.id.widget_date_picker_month);
    NumberPicker day = dialog.findViewById(R.id.widget_date_picker_day);
    assertEquals(List.of(2020, 5, 6), List.of(year.getValue(), month.getValue(), day.getValue()));
    assertEquals(2004, year.getMinValue());
    day.setValue(31); // May has 31 days
    dialog.findViewById(R.id.widget_date_picker_right).performClick();
    // The answer is written in the call's format, so day 31 comes back as "2020/05/31".
    assertEquals(List.of(Map.of("date", "2020/05/31")), results);
    assertFalse(dialog.isShowing());

    // Cleared so the second call's single answer is compared on its own.
    results.clear();
    IntellijCall.create("datePicker", "open").put("format", "yyyy-MM").put("value", "1999-07")
        .put("minDate", "2004-01").call(activity, results::add);
    dialog = ShadowDialog.getLatestDialog();
    year = dialog.findViewById(R.id.widget_date_picker_year);
    month = dialog.findViewById(R.id.widget_date_picker_month);
    assertEquals("before the first allowed month: starts there", List.of(2004, 1), List.of(year.getValue(), month.getValue()));
    // The format yyyy-MM has no day field, so the day picker is hidden.
    assertFalse(dialog.findViewById(R.id.widget_date_picker_day).isShown());
    ((TextView) dialog.findViewById(R.id.widget_date_picker_left)).performClick();
    // The left button answers an empty map, not the shown date.
    assertEquals(List.of(Collections.emptyMap()), results);
  }

  @Test public void backKeyAnswersEmpty() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    IntellijCall.create("datePicker", "open").put("format", "yyyy-MM-dd").call(activity, results::add);
    ShadowDialog.getLatestDialog().onBackPressed();
    // The back key's answer arrives only once the main looper runs.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of(Collections.emptyMap()), results);
  }
}
