/*
 * Strips every leading and trailing c, so "//a/b/" becomes "a/b"; an all-c string becomes empty,
 * and untouched input returns s itself.
 */
package com.lanvitor.android.himekaidou;

final class Utils {

  static String trim(String s, char c) {
    int l = s.length();
    int si = 0;
    int ei = l;
    int i = si;
    while (i < l && s.charAt(i) == c) {
      i++;
    }
    si = i;
    i = ei;
    while (i > si && s.charAt(i - 1) == c) {
      i--;
    }
    ei = i;
    return (si > 0 || ei < s.length()) ? s.substring(si, ei) : s;
  }

}
