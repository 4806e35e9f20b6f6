package com.lanvitor.android.sdk.widget.router;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.widget.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Target of the datePicker/open route: a bottom dialog with year, month and day wheels (month and day only when
 * the format has them). Confirming answers {"date": the chosen date in the format}; cancelling answers an empty
 * map. Dates given as value, minDate and maxDate may be in the format, in any digits-and-separators form such
 * as "2004-01", or in milliseconds.
 */
public final class DatePicker {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    private DatePicker() {
    }

    /**
     * Each way out answers requestCode once: dismiss does not fire the cancel listener, and back
     * or outside touch fires only that listener.
     */
    public static void showDatePicker(Context context, final int requestCode, String format, String title,
                                      String value, String minDate, String maxDate,
                                      String rightText, String rightColor, String rightSize,
                                      String leftText, String leftColor, String leftSize, String dateLabels) {
        final String dateFormat = TextUtils.isEmpty(format) ? DEFAULT_FORMAT : format;
        // Without a bound, the range is 1 Jan 1900 to 31 Dec 2100; Calendar months count from 0.
        final Calendar min = parse(minDate, dateFormat, 1900, 0, 1);
        final Calendar max = parse(maxDate, dateFormat, 2100, 11, 31);
        Calendar now = Calendar.getInstance();
        // With no value, the wheels start at today.
        Calendar selected = parse(value, dateFormat, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        // A start outside the range is moved to the nearer bound: "1800-05-05" starts at min.
        if (selected.before(min)) selected = min;
        if (selected.after(max)) selected = max;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.widget_date_picker);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        ((TextView) dialog.findViewById(R.id.widget_date_picker_title)).setText(title == null ? "" : title);
        // Comma-separated suffixes for year, month and day: "年,月,日" shows "2004年".
        String[] labels = TextUtils.isEmpty(dateLabels) ? new String[0] : dateLabels.split(",");
        final NumberPicker year = wheel(dialog, R.id.widget_date_picker_year, label(labels, 0), true);
        final NumberPicker month = wheel(dialog, R.id.widget_date_picker_month, label(labels, 1), dateFormat.contains("M"));
        final NumberPicker day = wheel(dialog, R.id.widget_date_picker_day, label(labels, 2), dateFormat.contains("d"));
        // The bounds come before setValue, which NumberPicker clamps into the current range.
        year.setMinValue(min.get(Calendar.YEAR));
        year.setMaxValue(max.get(Calendar.YEAR));
        year.setValue(selected.get(Calendar.YEAR));
        // Calendar months count from 0; the wheel shows 1 to 12.
        month.setValue(selected.get(Calendar.MONTH) + 1);
        day.setValue(selected.get(Calendar.DATE));
        // Only year and month change the bounds of the wheels below them.
        NumberPicker.OnValueChangeListener limits = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                limit(year, month, day, min, max);
            }
        };
        year.setOnValueChangedListener(limits);
        month.setOnValueChangedListener(limits);
        // Applies the start year's and month's bounds before the dialog shows.
        limit(year, month, day, min, max);
        // Sets the day again once limit has fixed the day range, since the range change can clamp
        // the value.
        day.setValue(selected.get(Calendar.DATE));

        TextView left = button(dialog, R.id.widget_date_picker_left, leftText, "取消", leftColor, leftSize);
        TextView right = button(dialog, R.id.widget_date_picker_right, rightText, "确定", rightColor, rightSize);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Router.invokeCallback(requestCode, Collections.<String, Object>emptyMap());
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar chosen = Calendar.getInstance();
                // Clears the time fields so any time in the format comes out as 00.
                chosen.clear();
                chosen.set(year.getValue(), month.getValue() - 1, day.getValue());
                Map<String, Object> result = new HashMap<>();
                // Same locale as parse, so a confirmed date given back as value reads as the same
                // date.
                result.put("date", new SimpleDateFormat(dateFormat, Locale.CHINA).format(chosen.getTime()));
                dialog.dismiss();
                Router.invokeCallback(requestCode, result);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                Router.invokeCallback(requestCode, Collections.<String, Object>emptyMap());
            }
        });
        dialog.show();
    }

    /** Keeps month and day within the chosen year's and month's bounds. */
    private static void limit(NumberPicker year, NumberPicker month, NumberPicker day, Calendar min, Calendar max) {
        boolean minYear = year.getValue() == min.get(Calendar.YEAR);
        boolean maxYear = year.getValue() == max.get(Calendar.YEAR);
        // Month bounds come first because they can clamp the month, and the day bounds below read
        // that month.
        month.setMinValue(minYear ? min.get(Calendar.MONTH) + 1 : 1);
        month.setMaxValue(maxYear ? max.get(Calendar.MONTH) + 1 : 12);
        Calendar first = Calendar.getInstance();
        first.clear();
        // Day 1 so the month does not roll over; 31 set in February would give March.
        first.set(year.getValue(), month.getValue() - 1, 1);
        boolean minMonth = minYear && month.getValue() == min.get(Calendar.MONTH) + 1;
        boolean maxMonth = maxYear && month.getValue() == max.get(Calendar.MONTH) + 1;
        day.setMinValue(minMonth ? min.get(Calendar.DATE) : 1);
        day.setMaxValue(maxMonth ? max.get(Calendar.DATE) : first.getActualMaximum(Calendar.DATE));
    }

    /**
     * Tries three readings in order: the exact format, ten or more digits as milliseconds, then
     * leading digit groups. Empty or unreadable text gives the date built from the defaults.
     */
    private static Calendar parse(String text, String format, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        if (TextUtils.isEmpty(text)) {
            return calendar;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
            sdf.setLenient(false);
            Date date = sdf.parse(text);
            // Strict and round-tripped: "2004-1-5" under yyyy-MM-dd formats back as "2004-01-05",
            // so it falls through to the digit reading.
            if (date != null && sdf.format(date).equals(text)) {
                calendar.setTime(date);
                return calendar;
            }
        } catch (Exception ignored) {
            // not in the format: read its digits below
        }
        if (text.matches("\\d{10,}")) {
            calendar.setTimeInMillis(Long.parseLong(text));
            // Zeroes the time of day so it compares with min and max, which are at midnight.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
            return calendar;
        }
        // "2004-01" gives 1 January 2004, and "2004/1/5" gives 5 January 2004.
        String[] parts = text.trim().split("\\D+");
        try {
            // Text that starts with a non-digit splits into an empty first part, so the defaults
            // stay.
            if (parts.length > 0 && parts[0].length() > 0) {
                calendar.set(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) - 1 : 0,
                        parts.length > 2 ? Integer.parseInt(parts[2]) : 1);
            }
        } catch (NumberFormatException ignored) {
            // keep the default
        }
        return calendar;
    }

    private static String label(String[] labels, int index) {
        // Missing labels are empty, so those wheels show bare numbers.
        return index < labels.length ? labels[index].trim() : "";
    }

    private static NumberPicker wheel(Dialog dialog, int id, final String label, boolean shown) {
        NumberPicker picker = dialog.findViewById(id);
        // Accepts any month or day, so the setValue calls made before limit are not clamped.
        picker.setMinValue(1);
        picker.setMaxValue(31);
        picker.setVisibility(shown ? View.VISIBLE : View.GONE);
        // Keeps the wheel's inner edit field from taking the focus and the keyboard.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value + label;
            }
        });
        return picker;
    }

    private static TextView button(Dialog dialog, int id, String text, String defaultText, String color, String size) {
        TextView view = dialog.findViewById(id);
        view.setText(TextUtils.isEmpty(text) ? defaultText : text);
        try {
            // The colour uses Color.parseColor's form, such as "#FF0000", and the size is in sp. A
            // bad number throws NumberFormatException, which is an IllegalArgumentException.
            if (!TextUtils.isEmpty(color)) view.setTextColor(Color.parseColor(color));
            if (!TextUtils.isEmpty(size)) view.setTextSize(Float.parseFloat(size));
        } catch (IllegalArgumentException ignored) {
            // a colour or size that does not parse keeps the layout's own
        }
        return view;
    }
}
