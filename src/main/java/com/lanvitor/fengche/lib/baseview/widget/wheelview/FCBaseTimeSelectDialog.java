/*
 * Presents a year wheel and a month wheel and, when confirm is tapped, reports the chosen year and
 * month to an OnFinishListener. Years run from mMaxYear, the current year unless setMaxYear is
 * called, down to mMinYear. Each year's months run from mMonthmin to mMonth, and setYear
 * recomputes both whenever it looks up a year. Bounds and the starting date must be set before the
 * dialog is first shown, because onCreate builds both lists from them. After that, a year change
 * rebuilds the month adapter and resets the month to the first allowed one.
 */
package com.lanvitor.fengche.lib.baseview.widget.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitor.fengche.lib.baseview.R;
import com.lanvitor.fengche.lib.baseview.common.BaseViewCons;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FCBaseTimeSelectDialog extends Dialog implements View.OnClickListener {

	private Context mContext;

	private TextView mBtnSure;
	private TextView mBtnCancel;

	private WheelView mWvYear;
	private WheelView mWvMonth;

	private CalendarTextAdapter mYearAdapter;
	private CalendarTextAdapter mMonthAdapter;

	private ArrayList<Integer> mYearsList = new ArrayList<>();
	private ArrayList<Integer> mMonthsList = new ArrayList<>();

	/**
	 * Last month offered for the current year: 12, or the present month when the year is mMaxYear;
	 * set as a side effect of setYear and setDate.
	 */
	private int mMonth;
	/**
	 * First month offered for the current year: mMinMonth when the year is mMinYear, otherwise 1.
	 */
	private int mMonthmin;

	private int mCurYear = getYear();
	private int mCurMonth = 1;
	/**
	 * Not reassigned in the shown code, so the listener receives day 1.
	 */
	private int mCurDay = 1;

	/**
	 * Text sizes, in sp, for the highlighted item and for the others.
	 */
	private int mMaxSize = 24;

	private int mMinSize = 16;

	private OnFinishListener mOnFinishListener;

	private int mMinYear = mCurYear - 20;
	private int mMinMonth = 1;

	/**
	 * -1 means unset; initYears then replaces it with the current year.
	 */
	private int mMaxYear = -1;

	public interface OnFinishListener {
		void onClick(int mYear, int mMonth, int mDay);
	}

	public FCBaseTimeSelectDialog(Context context) {
		super(context, R.style.BaseDialogStyle);

		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baselib_dialog_select_time);

		mWvYear = (WheelView) findViewById(R.id.baseview_wv_story_year);
		mWvMonth = (WheelView) findViewById(R.id.baseview_wv_story_month);
		mBtnSure = (TextView) findViewById(R.id.baseview_tv_story_dialog_time_sure);
		mBtnCancel = (TextView) findViewById(R.id.baseview_tv_story_dialog_time_cancel);

		mBtnSure.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);

		// The years must exist before setYear is used below. setYear must also run before
		// initMonths(mMonth), because it sets mMonth and mMonthmin for mCurYear.
		initYears();

		mYearAdapter = new CalendarTextAdapter(mContext, mYearsList, setYear(mCurYear), mMaxSize, mMinSize);

		mYearAdapter.setType("年");
		mWvYear.setVisibleItems(3);
		mWvYear.setViewAdapter(mYearAdapter);
		mWvYear.setCurrentItem(setYear(mCurYear));

		initMonths(mMonth);
		mMonthAdapter = new CalendarTextAdapter(mContext, mMonthsList, setMonth(mCurMonth), mMaxSize, mMinSize);

		mMonthAdapter.setType("月");
		mWvMonth.setVisibleItems(3);
		mWvMonth.setViewAdapter(mMonthAdapter);

		mWvMonth.setCurrentItem(setMonth(mCurMonth));

		mWvYear.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Item text is the number plus the type suffix, so stripping non-digits recovers
				// the year.
				String currentText = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mYearAdapter);
				currentText = currentText.replaceAll("[^0-9]", "");
				mCurYear = Integer.parseInt(currentText);
				// Called for its side effect of recomputing mMonth and mMonthmin for the new year;
				// the returned index is not used.
				setYear(mCurYear);

				// The month range depends on the year, so the month wheel gets a fresh adapter and
				// goes back to its first item, and mCurMonth follows it. Example: moving onto
				// mMinYear with mMinMonth 3 gives months from 3 upward and mCurMonth 3.
				initMonths(mMonth);
				mCurMonth = mMonthsList.get(0);
				mMonthAdapter = new CalendarTextAdapter(mContext, mMonthsList, 0, mMaxSize, mMinSize);
				mMonthAdapter.setType("月");

				mWvMonth.setVisibleItems(3);
				mWvMonth.setViewAdapter(mMonthAdapter);
				mWvMonth.setCurrentItem(0);

			}
		});

		mWvYear.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingDoing(WheelView wheel, int distance, float offset) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Re-applies sizes once scrolling stops so the settled item is the large one.
				String currentText = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mYearAdapter);
			}
		});

		mWvMonth.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) mMonthAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mMonthAdapter);
				currentText = currentText.replaceAll("[^0-9]", "");
				mCurMonth = Integer.parseInt(currentText);
				setMonth(mCurMonth);
			}
		});

		mWvMonth.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingDoing(WheelView wheel, int distance, float offset) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) mMonthAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mMonthAdapter);
			}
		});
	}

	public void setMaxYear(int year) {
		mMaxYear = year;
	}

	/**
	 * Fills mYearsList newest first, from startYear down to mMinYear inclusive. With no maximum
	 * set and the default minimum, that is 21 years. If mMinYear is above startYear, no years are
	 * added.
	 */
	public void initYears() {
		int startYear = getYear();
		if (mMaxYear > 0) {
			startYear = mMaxYear;
		} else {
			mMaxYear = getYear();
		}
		for (int i = startYear; i >= mMinYear; i--) {
			mYearsList.add(i);
		}
	}

	/**
	 * Refills in place rather than creating a new list, because the month adapter holds this same
	 * list object.
	 */
	public void initMonths(int maxMonth) {
		mMonthsList.clear();
		int startIndex = mMonthmin;
		for (int i = startIndex; i <= maxMonth; i++) {
			mMonthsList.add(i);
		}
	}

	public void setBirthdayListener(OnFinishListener onFinishListener) {
		mOnFinishListener = onFinishListener;
	}

	@Override
	public void onClick(View v) {
		// Only confirm reports a value; both buttons close the dialog.
		if (v == mBtnSure) {
			if (null != mOnFinishListener) {
				mOnFinishListener.onClick(mCurYear, mCurMonth, mCurDay);
			}
		}
		dismiss();
	}

	/**
	 * Enlarges every cached item view whose text equals the given text and shrinks the rest.
	 */
	private void setTextviewSize(String curriteItemText, CalendarTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(mMaxSize);
			} else {
				textvew.setTextSize(mMinSize);
			}
		}
	}

	/**
	 * Same as above, but matches by index among the adapter's cached views.
	 */
	private void setTextviewSize(int position, CalendarTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		TextView textvew;
		for (int i = 0; i < size; i++) {
			textvew = (TextView) arrayList.get(i);
			if (position == i) {
				textvew.setTextSize(mMaxSize);
			} else {
				textvew.setTextSize(mMinSize);
			}
		}
	}

	private int getYear() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR);
	}

	private int getMonth() {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1.
		return c.get(Calendar.MONTH) + 1;
	}

	public void setMinValues(int minYear, int minMonth) {
		mMinYear = minYear;
		mMinMonth = minMonth;
	}

	// 最小时间点
	public void setMinValues(long minTime) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(minTime);
		mMinYear = calendar.get(Calendar.YEAR);
		mMinMonth = calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * Before onCreate this only stores the values that onCreate later uses to pick the starting
	 * items. Once the adapters exist, it also updates text sizes and each adapter's current index.
	 */
	public void setDate(int year, int month) {
		mCurYear = year;
		mCurMonth = month;
		if (mCurYear == mMaxYear) {
			mMonth = getMonth();
		} else {
			mMonth = 12;
		}
		if (mYearAdapter != null) {
			setTextviewSize(setYear(year), mYearAdapter);
			setTextviewSize(setMonth(month), mMonthAdapter);
			mYearAdapter.setCurrentIndex(setYear(year));
			mMonthAdapter.setCurrentIndex(setMonth(month));
		}
	}

	/**
	 * Falls back to the present year and month when the string is empty or does not parse.
	 */
	public void setDate(String date) {

		Calendar calendar = Calendar.getInstance();
		if (!TextUtils.isEmpty(getYMDateStr(date))) {
			calendar.setTimeInMillis(Long.parseLong(getYMDateStr(date)));
		}
		setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
	}

	/**
	 * Returns the year's index in the newest-first list, having first set mMonth and mMonthmin for
	 * that year. Example: with mMaxYear 30 and mMinYear 10, year 28 gives index 2. A year below
	 * mMinYear returns 0 and resets mCurYear to the current year; a year above mMaxYear returns
	 * the list size.
	 */
	private int setYear(int year) {
		int yearIndex = 0;

		if (year != mMaxYear) {
			mMonth = 12;
		} else {
			mMonth = getMonth();
		}
		mMonthmin = year == mMinYear ? mMinMonth : 1;
		if (year < mMinYear) {
			mCurYear = getYear();
			return 0;
		}

		for (int i = mMaxYear; i >= mMinYear; i--) {
			if (i == year) {
				return yearIndex;
			}
			yearIndex++;
		}
		return yearIndex;
	}

	/**
	 * Returns the month's index within mMonthmin..mMonth, so it must follow setYear for the same
	 * year. Example: with range 3..12, month 5 gives 2. A month outside the range returns the
	 * number of months in it.
	 */
	private int setMonth(int month) {
		int monthIndex = 0;
		int i = mMonthmin;

		for (; i <= mMonth; i++) {
			if (month == i) {
				return monthIndex;
			}
			monthIndex++;
		}
		return monthIndex;
	}

	/**
	 * Returns the parsed date as a millisecond string, or an empty string when the input is empty
	 * or parsing throws.
	 */
	private String getYMDateStr(String date) {

		if (TextUtils.isEmpty(date)) {
			return "";
		}

		try {

			Date d = BaseViewCons.FORMAT_M.parse(date);
			return "" + d.getTime();

		} catch (Exception e) {
			return "";
		}
	}

	private class CalendarTextAdapter extends AbstractWheelTextAdapter {

		/**
		 * Holds the list object passed to the constructor, not a copy, so later changes to that
		 * list show up here.
		 */
		private ArrayList<Integer> mlist = new ArrayList<>();

		private String mtype;

		public CalendarTextAdapter(Context context, ArrayList<Integer> list, int currentItem, int maxsize,
		                           int minsize) {
			super(context, R.layout.baselib_item_time_year, 0, currentItem, maxsize, minsize);
			mtype = "";
			mlist = list;
			setItemTextResource(R.id.baselib_tempValue);
		}


		public void setType(String str) {
			mtype = str;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return mlist.size();
		}


		@Override
		protected CharSequence getItemText(int index) {
			// The number followed by the suffix set with setType; the wheel listeners rely on this
			// shape when they strip non-digits.
			return mlist.get(index) + mtype;
		}
	}

}
