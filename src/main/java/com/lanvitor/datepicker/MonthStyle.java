package com.lanvitor.datepicker;

/**
 * Default colours of the date-range picker's month view.
 */
public final class MonthStyle {

    /** 年份导航条文字颜色 */
    public static final int YEAR_TEXT_COLOR = 0xFF1A1A1A;
    /** 星期文字颜色 */
    public static final int WEEK_TEXT_COLOR = 0xFF999999;
    /** 可选择的日期的文字颜色 */
    public static final int ENABLED_TEXT_COLOR = 0xFF1A1A1A;
    /** 不可选择的日期的文字颜色 */
    public static final int DISABLED_TEXT_COLOR = 0xFFCCCCCC;
    /** 开始和结束日期的圆点颜色 */
    public static final int ENDS_COLOR = 0xFFFF571A;
    /** 开始和结束之间的日期的背景颜色 */
    public static final int RANGE_COLOR = 0x33FF571A;

    /**
     * All colours are ARGB ints; RANGE_COLOR's 0x33 alpha lets the white background show through
     * the range fill.
     */
    private MonthStyle() {
    }
}
