/*
 * String helpers for the wallet UI: null-tolerant blank and trim checks, locale-fixed formatting,
 * clickable spans over every occurrence of a substring, bank card grouping, and a case-insensitive
 * prefix test used to spot http and https URLs. startsWithIgnoreCase checks nulls and lengths,
 * then hands the comparison to regionMatches.
 */
package com.lanvitor.android.sdk.wallet.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.Locale;

public class StringUtils
{
    /**
     * Null, empty, and strings made only of chars for which Character.isWhitespace is true all
     * count as blank.
     */
    public static boolean isBlank(String str){
        if(str == null)
        {
            return true;
        }

        int strLen = str.length();

        if(strLen == 0)
        {
            return true;
        }

        for(int i = 0; i < strLen; i++)
            {
                if(!Character.isWhitespace(str.charAt(i)))
                {
                    return false;
                }
            }
        return true;
    }


    public static boolean isEmpty(String str) {
        return (str == null || str.length() == 0);
    }


    public static String trim(String str){
        return str == null ? "" : str.trim();
    }

    /**
     * 处理中英文的格式化需求
     */
    public static String format(String format, Object... args) {
        // Locale.US fixes the separators regardless of the device locale, so format("%.2f", 1.5)
        // gives "1.50" even where a comma is the decimal mark.
        return String.format(Locale.US, format, args);
    }




    /**
     * 将目标String中的某一个部分替换为可点击文本
     * @param originText 原文
     * @param target 要替换的部分
     */
    public static CharSequence replaceToClickableText(String originText, String target, ClickableSpan clickableSpan) {
        final SpannableString ss;
        ss = new SpannableString(originText);
        final ClickableSpan source = clickableSpan;

        // Each search resumes after the previous match, so matches never overlap: "aaa" with
        // target "aa" gets one span over 0..2. target must be non-empty, since an empty one makes
        // indexOf return the same index each time.
        for (int i = originText.indexOf(target);i >= 0;i = originText.indexOf(target, i + target.length())) {
            // Each match gets its own span object that passes clicks and drawing to the given span,
            // since Android keeps one range per span object.
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    source.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    source.updateDrawState(ds);
                }
            };
            ss.setSpan(span, i, i + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }


    public static String formatBankCardNo(String bankCardNo) {
        // Null and blank input is returned unchanged rather than normalised.
        if (isBlank(bankCardNo)) return bankCardNo;

        // 去空格
        bankCardNo = bankCardNo.replace(" ", "");

        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < bankCardNo.length(); i++) {
            buf.append(bankCardNo.charAt(i));
            // Only plain spaces were removed above; a space then follows every fourth char except
            // the last. Example: "6222 0212 3456 7" becomes "6222021234567" and then "6222 0212
            // 3456 7", with no trailing space.
            int mod = (i + 1) % 4;
            if (mod == 0 && i < bankCardNo.length() - 1) {
                buf.append(' ');
            }
        }

        return buf.toString();
    }


    public static boolean isHttpOrHttps(String url) {
        return url != null && url.length() >= 7 &&
                (startsWithIgnoreCase(url, "http://")
                        || startsWithIgnoreCase(url, "https://"));
    }


    public static boolean startsWithIgnoreCase(CharSequence str, CharSequence prefix) {
        if (str == null || prefix == null) {
            // Two nulls count as a match; one null alone does not.
            return str == null && prefix == null;
        }

        if (prefix.length() > str.length()) {
            return false;
        }

        // The length check above keeps regionMatches inside both sequences.
        return regionMatches(str, true, 0, prefix, 0, prefix.length());
    }


    private static boolean regionMatches(CharSequence cs, boolean ignoreCase, int thisStart,
                                         CharSequence substring, int start, int length) {
        // Two Strings go to String.regionMatches; any other CharSequences are compared char by
        // char.
        if (cs instanceof String && substring instanceof String) {
            return ((String) cs).regionMatches(ignoreCase, thisStart, (String) substring, start, length);
        }
        int index1 = thisStart;
        int index2 = start;
        int tmpLen = length;

        while (tmpLen-- > 0) {
            char c1 = cs.charAt(index1++);
            char c2 = substring.charAt(index2++);

            if (c1 == c2) {
                continue;
            }

            if (!ignoreCase) {
                return false;
            }

            // 注意大小写的比较因为Unicode原理，忽略大小写的比较必须分2次
            if (Character.toUpperCase(c1) != Character.toUpperCase(c2) &&
                    Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
                // A pair counts as equal if either their upper-case or their lower-case forms
                // match; both checks are needed because some chars agree in only one case.
                return false;
            }
        }

        return true;
    }



}
