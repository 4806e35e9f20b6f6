package com.lanvitor.fengche;

import static com.lanvitor.fengche.FengcheHost.clickText;
import static com.lanvitor.fengche.FengcheHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.lanvitor.android.router.core.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * SCCDateRangePickerVC/open.present picks a range between the minimum and maximum dates and
 * hands it back; an end before the start is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class DateRangePickerTest {

  /**
   * clear() zeroes the time fields and Calendar months start at 0. For example, midnight(2018, 12,
   * 3) is 3 Dec 2018 00:00 in the default time zone, in milliseconds.
   */
  private static long midnight(int year, int month, int day) {
    Calendar calendar = Calendar.getInstance();
    calendar.clear();
    calendar.set(year, month - 1, day);
    return calendar.getTimeInMillis();
  }

  private Dialog open(String query, List<Map<String, Object>> results) {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Router.parse("dfc://open.present/SCCDateRangePickerVC?" + query).call(activity, results::add);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    return dialog;
  }

  /**
   * Day cells are tagged yyyyMMdd, e.g. "20181203". The calendar may be filled in after the dialog
   * shows, so it is polled.
   */
  private static View day(Dialog dialog, String date) {
    waitFor(() -> dialog.getWindow().getDecorView().findViewWithTag(date) != null);
    return dialog.getWindow().getDecorView().findViewWithTag(date);
  }

  @Test public void pickedRangeGoesBackToTheCaller() {
    List<Map<String, Object>> results = new ArrayList<>();
    Dialog dialog = open("minDate=" + midnight(2018, 11, 15) + "&maxDate=" + midnight(2018, 12, 20), results);
    day(dialog, "20181203").performClick();
    // This day is earlier than the start just picked, so it is refused with a toast.
    day(dialog, "20181201").performClick();
    assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
    // Past the maximum date nothing can be picked.
    assertFalse(day(dialog, "20181221").hasOnClickListeners());
    // The refused click left the start at 3 Dec; this click sets the end.
    day(dialog, "20181210").performClick();
    clickText(dialog.getWindow().getDecorView(), "确定");

    assertEquals(1, results.size());
    Map<String, Object> range = results.get(0);
    // Each date goes back twice: as its midnight in milliseconds as a string, and as formatted
    // text.
    assertEquals(String.valueOf(midnight(2018, 12, 3)), range.get("startDate"));
    assertEquals("2018年12月03日", range.get("startDateStr"));
    assertEquals(String.valueOf(midnight(2018, 12, 10)), range.get("endDate"));
    assertEquals("2018年12月10日", range.get("endDateStr"));
    assertFalse(dialog.isShowing());
  }

  @Test public void presetRangeWithItsEndBeforeItsStartIsRefusedAndCancelAnswersEmpty() {
    List<Map<String, Object>> results = new ArrayList<>();
    Dialog dialog = open("minDate=" + midnight(2018, 11, 15) + "&maxDate=" + midnight(2018, 12, 20)
        + "&startTime=" + midnight(2018, 12, 10) + "&endTime=" + midnight(2018, 12, 3), results);
    // Waits for the calendar to be built before confirming.
    day(dialog, "20181210");
    clickText(dialog.getWindow().getDecorView(), "确定");
    // A preset end before its start leaves no start chosen, so confirming asks for a start and
    // answers nothing.
    assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());
    assertTrue(results.isEmpty());

    clickText(dialog.getWindow().getDecorView(), "取消");
    // Cancelling answers an empty map once the main looper runs.
    waitFor(() -> results.size() == 1);
    assertTrue(results.get(0).isEmpty());
  }
}
