package com.lanvitor.datepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitor.datepicker.drawable.CircleDrawable;

import java.util.Calendar;
import java.util.Locale;

/**
 * Full-screen date-range picker: a title bar (取消 / 选择日期 / 确定), a year bar, the week days and
 * the months from the minimum to the maximum date. The first tap picks the start, the second the
 * end; an end before the start is refused. Months are 1-based throughout. Each day cell carries
 * its date as tag "yyyyMMdd".
 */
public class DatePickerDialog extends Dialog {

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Dates are yyyyMMdd ints, e.g. 5 March 2024 is 20240305, so comparing the ints compares the
     * dates.
     */
    private final int mMinDate;
    private final int mMaxDate;
    private final int mMonthCount;
    /**
     * A value of 0 in mStartDate or mEndDate means that end is not chosen yet.
     */
    private int mStartDate;
    private int mEndDate;

    private int mTitleBarBackgroundColor = Color.parseColor("#FAFAFA");
    private int mTitleBarTitleTextColor = Color.parseColor("#1A1A1A");
    private int mTitleBarLeftTextColor = Color.parseColor("#FF571A");
    private int mTitleBarRightTextColor = Color.parseColor("#FF571A");
    private int mYearTextColor = MonthStyle.YEAR_TEXT_COLOR;
    private int mWeekTextColor = MonthStyle.WEEK_TEXT_COLOR;
    private int mEnabledTextColor = MonthStyle.ENABLED_TEXT_COLOR;
    private int mDisabledTextColor = MonthStyle.DISABLED_TEXT_COLOR;
    private boolean mWeekShownInMonthView;

    private OnDateSelectedListener mListener;
    private MonthAdapter mAdapter;
    private int mCellSize;

    private DatePickerDialog(Activity activity, int minDate, int maxDate) {
        super(activity, android.R.style.Theme_Material_Light_NoActionBar);
        mMinDate = minDate;
        mMaxDate = maxDate;
        // Months from min to max inclusive, e.g. 20190101..20251231 gives 6 * 12 + 12 - 1 + 1 =
        // 84. A max before min gives 0 months.
        mMonthCount = Math.max(0, (maxDate / 10000 - minDate / 10000) * 12 + maxDate / 100 % 100 - minDate / 100 % 100 + 1);
    }

    /**
     * Without limits: from January five years back to the end of next year.
     */
    public static DatePickerDialog newInstance(Activity activity) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // For 2024 this runs from 20190101 to 20251231.
        return newInstance(activity, year - 5, 1, 1, year + 1, 12, 31);
    }

    public static DatePickerDialog newInstance(Activity activity, int minYear, int minMonth, int minDay,
                                               int maxYear, int maxMonth, int maxDay) {
        return new DatePickerDialog(activity, date(minYear, minMonth, minDay), date(maxYear, maxMonth, maxDay));
    }

    private static int date(int year, int month, int day) {
        // The parts are not checked; month must stay 1..12 and day 1..31 so their digits do not
        // overlap.
        return year * 10000 + month * 100 + day;
    }

    /**
     * Preselects a range; a range whose end is before its start is refused and nothing is selected.
     */
    public void setSelectedDate(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        int start = date(startYear, startMonth, startDay);
        int end = date(endYear, endMonth, endDay);
        // Only the order is checked, so a range outside min and max is still kept.
        if (end < start) {
            return;
        }
        mStartDate = start;
        mEndDate = end;
    }

    public void setTitleBarBackgroundColor(int color) {
        mTitleBarBackgroundColor = color;
    }

    public void setTitleBarTitleTextColor(int color) {
        mTitleBarTitleTextColor = color;
    }

    public void setTitleBarLeftTextColor(int color) {
        mTitleBarLeftTextColor = color;
    }

    public void setTitleBarRightTextColor(int color) {
        mTitleBarRightTextColor = color;
    }

    public void setYearTextColor(int color) {
        mYearTextColor = color;
    }

    public void setWeekTextColor(int color) {
        mWeekTextColor = color;
    }

    public void setEnabledTextColor(int color) {
        mEnabledTextColor = color;
    }

    public void setDisabledTextColor(int color) {
        mDisabledTextColor = color;
    }

    public void setWeekShownInMonthView(boolean weekShownInMonthView) {
        mWeekShownInMonthView = weekShownInMonthView;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seven cells fill the screen width. Integer division leaves up to 6 px unused.
        mCellSize = getContext().getResources().getDisplayMetrics().widthPixels / 7;
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        RelativeLayout titleBar = new RelativeLayout(getContext());
        titleBar.setBackgroundColor(mTitleBarBackgroundColor);
        TextView cancel = text("取消", mTitleBarLeftTextColor, 16);
        TextView title = text("选择日期", mTitleBarTitleTextColor, 17);
        TextView confirm = text("确定", mTitleBarRightTextColor, 16);
        titleBar.addView(cancel, rule(RelativeLayout.ALIGN_PARENT_LEFT));
        titleBar.addView(title, rule(RelativeLayout.CENTER_IN_PARENT));
        titleBar.addView(confirm, rule(RelativeLayout.ALIGN_PARENT_RIGHT));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        final TextView yearBar = text("", mYearTextColor, 15);
        root.addView(yearBar);
        root.addView(weekRow());

        final ListView monthList = new ListView(getContext());
        monthList.setDivider(null);
        mAdapter = new MonthAdapter();
        monthList.setAdapter(mAdapter);
        monthList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no months the year bar stays empty.
                if (mMonthCount > 0) {
                    yearBar.setText(monthOf(firstVisibleItem) / 100 + "年");
                }
            }
        });
        root.addView(monthList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // An empty list gets position 0 here, because initialPosition clamps -1 up to 0.
        monthList.setSelection(initialPosition());
        if (mMonthCount > 0) {
            // This sets the year for the first month shown, so it does not depend on a scroll
            // event.
            yearBar.setText(monthOf(initialPosition()) / 100 + "年");
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // The cancel button, the back key and Dialog.cancel() all end here. confirm() uses
        // dismiss(), so onCancel is not called after a selection.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
    }

    private void confirm() {
        if (mStartDate == 0) {
            Toast.makeText(getContext(), "请选择开始日期", Toast.LENGTH_SHORT).show();
        } else if (mEndDate == 0) {
            Toast.makeText(getContext(), "请选择结束日期", Toast.LENGTH_SHORT).show();
        } else {
            if (mListener != null) {
                // This splits yyyyMMdd: 20240305 gives 2024, 3 and 5.
                mListener.onSelectCompleted(mStartDate / 10000, mStartDate / 100 % 100, mStartDate % 100,
                        mEndDate / 10000, mEndDate / 100 % 100, mEndDate % 100);
            }
            dismiss();
        }
    }

    /**
     * The first tap, or a tap after a full range, starts a new range; the next tap ends it unless
     * it is before the start.
     */
    private void onDayClicked(int day) {
        // A tap after a complete range discards it and starts a new one from this day.
        if (mStartDate == 0 || mEndDate != 0) {
            mStartDate = day;
            mEndDate = 0;
        } else if (day < mStartDate) {
            Toast.makeText(getContext(), "结束日期不能早于开始日期", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mEndDate = day;
        }
        // Every month view is rebuilt so the new marks and range fill appear.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The month of the preselected start, else the current month, within the range.
     */
    private int initialPosition() {
        Calendar today = Calendar.getInstance();
        int target = mStartDate != 0 ? mStartDate
                : date(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 1);
        // This counts months from min, e.g. min 20190101 and target 20240301 gives 5 * 12 + 3 - 1
        // = 62.
        int position = (target / 10000 - mMinDate / 10000) * 12 + target / 100 % 100 - mMinDate / 100 % 100;
        // This keeps the position inside 0..mMonthCount-1, so a start or a today outside the range
        // shows the nearest end month.
        return Math.max(0, Math.min(mMonthCount - 1, position));
    }

    /**
     * The month at a list position as yyyyMM.
     */
    private int monthOf(int position) {
        // This counts months from year 0, zero-based. For min 20191101 and position 3 it gives
        // 2019 * 12 + 10 + 3 = 24241, which becomes 202002.
        int months = mMinDate / 10000 * 12 + mMinDate / 100 % 100 - 1 + position;
        return months / 12 * 100 + months % 12 + 1;
    }

    private View weekRow() {
        LinearLayout row = new LinearLayout(getContext());
        for (String weekDay : WEEK_DAYS) {
            TextView label = text(weekDay, mWeekTextColor, 13);
            row.addView(label, new LinearLayout.LayoutParams(mCellSize, dp(32)));
        }
        return row;
    }

    private View monthView(int month) {
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(text(month / 100 + "年" + month % 100 + "月", mYearTextColor, 15),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
        if (mWeekShownInMonthView) {
            view.addView(weekRow());
        }
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so only the date set below counts.
        calendar.clear();
        // Calendar months are 0-based, hence the -1.
        calendar.set(month / 100, month % 100 - 1, 1);
        // These are blank cells before the 1st, 0 when it falls on Sunday, to match WEEK_DAYS
        // starting with 日.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int cell = 0; cell < offset + days; cell++) {
            if (cell % 7 == 0) {
                row = new LinearLayout(getContext());
                view.addView(row);
            }
            // This builds the full date, e.g. month 202402 and the fifth cell after the blanks
            // gives 20240205.
            View dayView = cell < offset ? new View(getContext()) : dayView(month * 100 + cell - offset + 1);
            row.addView(dayView, new LinearLayout.LayoutParams(mCellSize, mCellSize));
        }
        return view;
    }

    private View dayView(final int day) {
        TextView view = text(String.valueOf(day % 100), mEnabledTextColor, 15);
        // The tag is zero-padded to eight digits, so years below 1000 still give a yyyyMMdd
        // string.
        view.setTag(String.format(Locale.US, "%08d", day));
        // Days outside min..max are greyed and get no click listener, so they cannot become an
        // end.
        if (day < mMinDate || day > mMaxDate) {
            view.setTextColor(mDisabledTextColor);
            return view;
        }
        // This marks both ends. A single-tap start never matches mEndDate, because 0 is not a
        // valid day.
        if (day == mStartDate || day == mEndDate) {
            CircleDrawable circle = new CircleDrawable();
            circle.setCellSize(mCellSize);
            circle.setPosition(0, 0);
            view.setBackground(circle);
            view.setTextColor(Color.WHITE);
        } else if (mEndDate != 0 && day > mStartDate && day < mEndDate) {
            view.setBackground(new ColorDrawable(MonthStyle.RANGE_COLOR));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(day);
            }
        });
        return view;
    }

    private TextView text(String text, int color, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), 0, dp(12), 0);
        return view;
    }

    private RelativeLayout.LayoutParams rule(int verb) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(verb);
        return params;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    private class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMonthCount;
        }

        @Override
        public Object getItem(int position) {
            return monthOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; each call builds a new month view with the current
            // selection.
            return monthView(monthOf(position));
        }
    }

    public interface OnDateSelectedListener {
        void onSelectCompleted(int startYear, int startMonthOfYear, int startDayOfMonth,
                               int endYear, int endMonthOfYear, int endDayOfMonth);

        void onCancel();
    }
}
