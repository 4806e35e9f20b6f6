/*
 * Opens a DatePickerDialog for choosing a start and an end date, and reports the choice through
 * Router.invokeCallback under the given requestCode. Millisecond timestamps passed as strings set
 * the allowed range and the preselected range. They are turned into year, one-based month and day
 * with the default Calendar. Null style arguments fall back to fixed colors or MonthStyle
 * constants before the dialog is styled and shown. A completed selection comes back as a map of
 * midnight timestamps and formatted strings, and a cancel comes back as an empty map.
 */
package com.lanvitor.datepicker;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.lanvitor.android.router.core.Router;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 选择日期对话框的工具类
 */
public final class DatePicker {

    /**
     * @param mainActivity          当前的activity
     * @param requestCode           requestCode
     * @param selectedStartMillis   默认选中的开始日期（毫秒时间戳），为空或为0时不设置选中
     * @param selectedEndMillis     默认选中的结束日期（毫秒时间戳），为空或为0时不设置选中
     * @param minDate               最小可以选的日期（毫秒时间戳）
     * @param maxDate               最大可以选的日期（毫秒时间戳）
     * @param titleBarBackgroundColor   顶部的背景颜色，默认#FAFAFA
     * @param titleBarTitleTextColor 顶部文字颜色，默认是#1A1A1A
     * @param titleBarLeftTextColor  顶部左边文字颜色，默认#FF571A
     * @param titleBarRightTextColor 顶部右边文字颜色，默认#FF571A
     * @param yearTextColor          年份导航条文字颜色
     * @param weekTextColor          星期一、星期二、星期三...文字颜色
     * @param enabledTextColor       可选择的日期的文字颜色
     * @param disabledTextColor      不可以选择的日期的颜色
     * @param weekShownInMonthView  是否在月份视图中显示星期，默认false
     */
    public static void openDatePicker(final Activity mainActivity,
                                      final int requestCode,
                                      String selectedStartMillis,
                                      String selectedEndMillis,
                                      String minDate,
                                      String maxDate,
                                      Integer titleBarBackgroundColor,
                                      Integer titleBarTitleTextColor,
                                      Integer titleBarLeftTextColor,
                                      Integer titleBarRightTextColor,
                                      Integer yearTextColor,
                                      Integer weekTextColor,
                                      Integer enabledTextColor,
                                      Integer disabledTextColor,
                                      Boolean weekShownInMonthView) {
        DatePickerDialog datePickerDialog;
        //设置最大值和最小值
        if (TextUtils.isEmpty(minDate) && TextUtils.isEmpty(maxDate)) {
            // With both bounds empty, the dialog opens without any range limit.
            datePickerDialog = DatePickerDialog.newInstance(mainActivity);
        } else {
            // Both bounds must parse. If only one is given, the other is empty or null, so
            // Long.valueOf throws NumberFormatException and the catch below opens the dialog
            // without any bounds.
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.valueOf(minDate));
                final int minYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so January gives 0 and the dialog receives 1.
                final int minMonth = calendar.get(Calendar.MONTH) + 1;
                final int minDay = calendar.get(Calendar.DATE);

                // The same Calendar is reused; setTimeInMillis recomputes every field, so nothing
                // from the minimum carries into the maximum.
                calendar.setTimeInMillis(Long.valueOf(maxDate));
                final int maxYear = calendar.get(Calendar.YEAR);
                final int maxMonth = calendar.get(Calendar.MONTH) + 1;
                final int maxDay = calendar.get(Calendar.DATE);
                datePickerDialog = DatePickerDialog.newInstance(mainActivity, minYear,
                        minMonth, minDay, maxYear, maxMonth, maxDay);
            } catch (Exception e) {
                //如果该时间有问题，则使用默认日期
                datePickerDialog = DatePickerDialog.newInstance(mainActivity);
            }
        }

        //设置默认选择的日期
        if (!TextUtils.isEmpty(selectedStartMillis) && !TextUtils.isEmpty(selectedEndMillis)
                && !TextUtils.equals(selectedStartMillis, "0")
                && !TextUtils.equals(selectedEndMillis, "0")) {
            // A date range is preselected only when both ends are non-empty and not "0"; if only
            // one end is given, nothing is preselected. These parses have no catch, so a
            // non-numeric value throws NumberFormatException out of openDatePicker.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.valueOf(selectedStartMillis));
            final int selectedStartYear = calendar.get(Calendar.YEAR);
            final int selectedStartMonth = calendar.get(Calendar.MONTH) + 1;
            final int selectedStartDay = calendar.get(Calendar.DATE);

            calendar.setTimeInMillis(Long.valueOf(selectedEndMillis));
            final int selectedEndYear = calendar.get(Calendar.YEAR);
            final int selectedEndMonth = calendar.get(Calendar.MONTH) + 1;
            final int selectedEndDay = calendar.get(Calendar.DATE);
            datePickerDialog.setSelectedDate(selectedStartYear, selectedStartMonth, selectedStartDay,
                    selectedEndYear, selectedEndMonth, selectedEndDay);
        }

        //是否在月份视图中显示星期
        if (weekShownInMonthView == null) {
            weekShownInMonthView = false;
        }

        //顶部颜色、文字、顶部和底部的月份的颜色，星期文字颜色等
        if (titleBarBackgroundColor == null) {
            // Each null color below gets its default: the title bar uses fixed hex colors, and the
            // month area uses the MonthStyle constants.
            titleBarBackgroundColor = Color.parseColor("#FAFAFA");
        }
        if (titleBarTitleTextColor == null) {
            titleBarTitleTextColor = Color.parseColor("#1A1A1A");
        }
        if (titleBarLeftTextColor == null) {
            titleBarLeftTextColor = Color.parseColor("#FF571A");
        }
        if (titleBarRightTextColor == null) {
            titleBarRightTextColor = Color.parseColor("#FF571A");
        }
        if (yearTextColor == null) {
            yearTextColor = MonthStyle.YEAR_TEXT_COLOR;
        }
        if (weekTextColor == null) {
            weekTextColor = MonthStyle.WEEK_TEXT_COLOR;
        }
        if (enabledTextColor == null) {
            enabledTextColor = MonthStyle.ENABLED_TEXT_COLOR;
        }
        if (disabledTextColor == null) {
            disabledTextColor = MonthStyle.DISABLED_TEXT_COLOR;
        }

        //设置顶部和底部的颜色样式
        datePickerDialog.setTitleBarBackgroundColor(titleBarBackgroundColor);
        datePickerDialog.setTitleBarTitleTextColor(titleBarTitleTextColor);
        datePickerDialog.setTitleBarLeftTextColor(titleBarLeftTextColor);
        datePickerDialog.setTitleBarRightTextColor(titleBarRightTextColor);
        datePickerDialog.setYearTextColor(yearTextColor);
        datePickerDialog.setWeekTextColor(weekTextColor);
        datePickerDialog.setEnabledTextColor(enabledTextColor);
        datePickerDialog.setDisabledTextColor(disabledTextColor);
        datePickerDialog.setWeekShownInMonthView(weekShownInMonthView);

        // The listener captures requestCode, so the result is delivered under the same code the
        // caller passed in.
        datePickerDialog.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {

            @Override
            public void onSelectCompleted(int startYear, int startMonthOfYear, int startDayOfMonth,
                                          int endYear, int endMonthOfYear, int endDayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // set(year, month, day, hour, minute, second) does not touch milliseconds, so they
                // are cleared first; otherwise the current time's milliseconds from getInstance
                // would end up in both timestamps.
                calendar.set(Calendar.MILLISECOND, 0);

                //开始的日期
                calendar.set(startYear, startMonthOfYear - 1, startDayOfMonth, 0, 0, 0);
                // Subtracting 1 from the month above turns the dialog's one-based month back into
                // Calendar's zero-based one, and the time is midnight in the default time zone.
                Date startDate = calendar.getTime();

                //结束的日期
                calendar.set(endYear, endMonthOfYear - 1, endDayOfMonth, 0, 0, 0);
                // The second set overwrites the date and time fields, and the milliseconds are
                // still 0 from before.
                Date endDate = calendar.getTime();
                // Locale.US keeps the number formatting independent of the device locale, giving a
                // four-digit year and a two-digit month and day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.US);

                //开始的时间和结束的时间的格式化显示，样式为2018年12月12日
                String startDateStr = sdf.format(startDate);
                String endDateStr = sdf.format(endDate);

                // startDate and endDate hold millisecond timestamps as decimal strings, and
                // startDateStr and endDateStr hold the same dates in formatted form.
                Map<String, String> selectDateMap = new HashMap<>();
                selectDateMap.put("startDate", startDate.getTime() + "");
                selectDateMap.put("startDateStr", startDateStr);

                selectDateMap.put("endDate", endDate.getTime() + "");
                selectDateMap.put("endDateStr", endDateStr);

                Router.invokeCallback(requestCode, selectDateMap);
            }

            @Override
            public void onCancel() {
                // A cancel is reported under the same requestCode with an empty map, so a receiver
                // can tell it apart by the missing startDate key.
                Router.invokeCallback(requestCode, Collections.emptyMap());
            }
        });

        // The result arrives later, through the listener set above.
        datePickerDialog.show();
    }
}
