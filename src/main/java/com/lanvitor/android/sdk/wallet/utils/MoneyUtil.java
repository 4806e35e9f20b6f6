/*
 * Converts money amounts between decimal strings or doubles and whole cents, and renders cents as
 * plain or grouped two-decimal text.
 */
package com.lanvitor.android.sdk.wallet.utils;

import java.text.DecimalFormat;

public final class MoneyUtil {

  /**
   * 该方法支持的数字格式有：
   * 1. 11
   * 2. 11.9/11.99
   * 3. 11.1
   * 4. 11.(大于2位的小数都舍入了)
   */
  public static long toCent(String money) {
    if (money == null || money.length() == 0) {
      return 0L;
    }
    int rate = 100;
    int offset = 0;
    // The number of digits after the dot picks the multiplier applied once the dot is removed:
    // "11.9" gives 119 times 10 = 1190, and "11." gives 11 times 100 = 1100.
    int index = money.indexOf('.');
    if (index >= 0) {
      int len = money.length() - index - 1;
      if (len == 0) rate = 100;
      else if (len == 1) rate = 10;
      else {
        rate = 1;
        if (len != 2) {
          // Beyond two decimals only the third digit decides rounding: "11.995" is cut to "11.99",
          // giving 1199 plus 1 = 1200 cents.
          offset = money.charAt(index + 3) >= '5' ? 1 : 0;
          money = money.substring(0, index + 3);
        }
      }
      money = money.replace(".", "");
      if (money.length() == 0) {
        return 0L;
      }
    }
    try {
      return Long.parseLong(money) * rate + offset;
    } catch (NumberFormatException e) {
      // Unparseable text, such as letters, is logged and yields 0 cents.
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * 将double类型的钱，转换为cent类型，会直接抹去小数点两位后的数据，并进行四舍五入
   */
  public static long toCent(double money) {
    long _money = (long) (money * 1000);
    // Scales to tenths of a cent, truncates, then rounds on that last digit: 0.125 gives 125, so
    // 12 + 1 = 13 cents.
    return _money / 10 + (_money % 10 >= 5 ? 1 : 0);
  }

  public static String toString(long cent) {
    long du = cent / 100;
    long jiao = cent % 100;
    StringBuilder sb = new StringBuilder();
    sb.append(du).append(".");
    // Pads a one-digit cent remainder, so 1205 becomes "12.05" rather than "12.5".
    if (jiao < 10) {
      sb.append("0").append(jiao);
    } else {
      sb.append(jiao);
    }
    return sb.toString();
  }

  public static String toString(double money) {
    return toString(toCent(money));
  }

  /**
   * 将指定的钱数额格式化。
   *
   * @param cents 单位是分为单位
   * @return 返回格式为 12,345,678.90
   */
  public static String format(long cents) {
    DecimalFormat format = new DecimalFormat("###,###,###,##0.00");
    return format.format((cents / 100.0));
  }

  public static String format(double d){
    return new DecimalFormat("###,###,###,##0.00").format(d);
  }

  /**
   * Throws so that no instance can be created, even through reflection.
   */
  private MoneyUtil() {
    throw new UnsupportedOperationException();
  }
}
