/*
 * Checks a digit string with the Luhn checksum, and offers a main that prints random 12-digit
 * strings that pass it.
 */
package com.lanvitor.android.sdk.wallet.utils;

import java.util.Random;

public class Luhn {

  public static boolean luhn(String idCardNo) {
    boolean isPassed = false;

    // luhn 校验
    // 去掉空格
    idCardNo = idCardNo.replace(" ", "").trim();
    // 位数
    int no_len = idCardNo.length();
    int[] biz_buf = new int[no_len];
    // 转换为数字
    for (int i = 0; i < no_len; i++) {
      // Digits are stored in reverse, so index 0 holds the rightmost digit; any non-digit
      // character makes parseInt throw NumberFormatException.
      biz_buf[i] = Integer.parseInt(idCardNo.substring(no_len - i - 1, no_len - i));
    }
    // 加倍
    for (int i = 0; i < no_len / 2; i++) {
      // Odd indices are every second digit counting from the right; a doubled value above 9 has
      // its digits summed, so 7 doubles to 14 and becomes 5.
      biz_buf[2 * i + 1] = biz_buf[2 * i + 1] * 2;
      // 大于9的数各位相加
      if (biz_buf[2 * i + 1] > 9) {
        biz_buf[2 * i + 1] = biz_buf[2 * i + 1] / 10 + biz_buf[2 * i + 1] % 10;
      }
    }
    // 求和
    int sum = 0;
    for (int i = 0; i < no_len; i++)
      sum += biz_buf[i];
    // 判断结果
    if (sum % 10 == 0)
      isPassed = true;

    return isPassed;
  }

  public static void main(String[] args) {
    Random random = new Random();
    for (int i = 0; i < 1000;i ++) {
      StringBuilder sb = new StringBuilder();
      for (int j = 0;j<12;j++) {
        sb.append(random.nextInt(10));
      }
      if (luhn(sb.toString())){
        System.out.println(sb.toString());
      }
    }
  }
}
