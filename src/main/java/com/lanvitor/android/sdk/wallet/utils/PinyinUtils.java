/*
 * Converts Chinese text to pinyin with pinyin4j. charToPinyin turns one char into lowercase pinyin
 * with a tone digit, or returns it unchanged when there is no reading. hanziToPinyin walks a
 * string, gives each converted char its own item and gathers runs of unchanged chars into single
 * items. The WithoutPhonetic pair builds on that: the array form strips tone digits from converted
 * items only, and the String form joins the result with an optional separator.
 */
package com.lanvitor.android.sdk.wallet.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils
    {

        /**
         * Log tag for the debug messages about non-Chinese chars and chars with several readings.
         */
        private static final String        TAG      = "PinyinUtils";

        /**
         * 返回中文的拼音数组（去掉末尾的音调数字），如：张三--> [zhang, san]
         */
        public static String[] hanziToPinyinArrWithoutPhonetic(String cn)
            {
                // A null cn throws here; an empty or all-whitespace cn makes hanziToPinyin return
                // null, so tempArr.length throws a NullPointerException.
                String text = cn.trim();
                // Passing false and null yields one reading per converted char, so each converted
                // item ends in exactly one tone digit.
                String[] tempArr = PinyinUtils.hanziToPinyin(text, false, null);
                String[] retArr = new String[tempArr.length];
                for(int i = 0, pos = 0; i < tempArr.length; i++)
                    {
                        // Drops the last char as the tone digit, e.g. "zhang1" becomes "zhang".
                        // Runs of non-Chinese characters are copied from the input as one item and
                        // left whole, digits too.
                        boolean plain = text.startsWith(tempArr[i], pos);
                        retArr[i] = plain ? tempArr[i] : tempArr[i].substring(0, tempArr[i].length() - 1);
                        // pos tracks the matching place in text: a raw run advances it by its
                        // length, a converted item by one char. Example: "张3" gives ["zhang1",
                        // "3"]; at pos 0 "zhang1" does not match, so it becomes "zhang" and pos
                        // becomes 1; then "3" matches at 1 and stays.
                        pos += plain ? tempArr[i].length() : 1;
                    }
                return retArr;
            }

        public static String hanziToPinyinArrWithoutPhonetic(String cn, String separator)
            {
                StringBuilder String = new StringBuilder();
                //返回中文的拼音，如：张三--> zhang san
                String[] tempArr = hanziToPinyinArrWithoutPhonetic(cn);
                for(int i = 0; i < tempArr.length; i++)
                    {
                        String.append(tempArr[i]);
                        // The separator goes only between items and only if non-empty, so null or
                        // "" simply concatenates: "张三" with null gives "zhangsan".
                        if(i < tempArr.length - 1 && !TextUtils.isEmpty(separator))
                            {
                                String.append(separator);
                            }
                    }

                return String.toString();
            }


        /**
         * 将中文转换为拼音
         *
         * @param cn
         * @param needRetainSignal 是否拼接多音字的全部读音
         * @param separator        多个读音之间的分割符，(当needRetainSignal为true生效)
         */
        public static String[] hanziToPinyin(String cn, boolean needRetainSignal, String separator)
            {

                // Null and empty input return null rather than an empty array, and callers must
                // handle that null; the equals call runs on the literal first, so the null case
                // does not throw.
                if(("").equals(cn) || cn == null)
                    {
                        return null;
                    }

                char[] arr = cn.toCharArray();
                int len = arr.length;

                // 存入处理后的多个字符
                List<String> list = new ArrayList<String>();
                // 存入未处理的字符串
                StringBuilder stringBuilder = new StringBuilder();

                for(int i = 0; i < len; i++)
                    {
                        String s = charToPinyin(arr[i], needRetainSignal, separator);
                        // A char counts as unconverted when charToPinyin returned it unchanged,
                        // and such chars are buffered so consecutive ones form one item. Example:
                        // "ab张c" gives ["ab", "zhang1", "c"].
                        if(s.equals("" + arr[i]))
                            {
                                //单个字符，比如英文字符、数字
                                stringBuilder.append(s);
                            }
                        else
                            {
                                // Flushing the buffer before adding the converted item keeps the
                                // items in input order.
                                if(stringBuilder.length() > 0)
                                    {
                                        //如果stringBuilder之前有缓存
                                        //将之之前的字符添加进list
                                        list.add(stringBuilder.toString());
                                        //并且新建一个
                                        stringBuilder = new StringBuilder();
                                    }
                                //将处理后的字符加入list
                                list.add(s);
                            }
                    }
                // Flushes a trailing run of unconverted chars that no converted char followed.
                if(stringBuilder.length() > 0)
                    {
                        list.add(stringBuilder.toString());
                    }
                return list.toArray(new String[0]);
            }

        /**
         * 汉字转单个拼音
         */
        public static String charToPinyin(char cn, boolean needRetainSignal, String separator)
            {
                //实例化格式化对象
                HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
                //设置大小写格式
                defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
                //设置音调格式（以数字表示音调）
                defaultFormat.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
                StringBuilder stringBuilder = new StringBuilder();
                //仅处理ASCII码大于128（一般非汉字、数字、英文统称为双字节字符，一个汉字2个字节）
                if(cn > 128)
                    {
                        // Only chars with a code above 128 reach pinyin4j; chars up to and
                        // including 128 are returned as they are.
                        try
                            {
                                //获取所有的拼音
                                String[] pinyinArr = PinyinHelper.toHanyuPinyinStringArray(cn, defaultFormat);
                                //处理为null情况（即ASCII码大于128同时非汉字情况）
                                if(pinyinArr == null)
                                    {
                                        // pinyin4j returns null for a char it has no reading for,
                                        // and the char is then kept as is.
                                        Log.d(TAG, cn + " 不是汉字?");
                                        //ASCII码大于128同时非汉字，返回原值
                                        stringBuilder.append(cn);
                                    }
                                else
                                    {
                                        if(pinyinArr.length > 1)
                                            {
                                                // Chars with several readings are only logged here;
                                                // the branches below pick which reading to return.
                                                Log.d(TAG, cn + "{多音字}=" + Arrays.toString(pinyinArr));
                                            }

                                        //处理正常条件
                                        //拼接所有读音
                                        if(needRetainSignal && separator != null)
                                            {
                                                // With needRetainSignal true and a non-null
                                                // separator, all readings are joined; the
                                                // pre-increment puts the separator after every
                                                // reading but the last. Example: ["zhong4",
                                                // "chong2"] with "/" gives "zhong4/chong2".
                                                int i = 0;
                                                while(i < pinyinArr.length)
                                                    {
                                                        stringBuilder.append(pinyinArr[i]);
                                                        if(pinyinArr.length != ++i)
                                                            {
                                                                stringBuilder.append(separator);
                                                            }
                                                    }
                                            }
                                        else if(cn == '长')
                                            {
                                                // 长, 厦 and 重 get a fixed reading instead of
                                                // pinyin4j's first one, but only when not all
                                                // readings are kept; needRetainSignal true with a
                                                // null separator also lands here.
                                                stringBuilder.append("chang2");
                                            }
                                        else if(cn == '厦')
                                            {
                                                stringBuilder.append("xia4");
                                            }
                                        else if(cn == '重')
                                            {
                                                stringBuilder.append("chong2");
                                            }
                                        else
                                            {
                                                // Every other char uses the first reading pinyin4j
                                                // lists.
                                                stringBuilder.append(pinyinArr[0]);
                                            }
                                    }
                            }
                        catch(BadHanyuPinyinOutputFormatCombination e)
                            {
                                // On this exception the builder stays empty, so the method returns
                                // an empty string.
                                e.printStackTrace();
                            }
                    }
                else{
                    //该字符ASCII码不大于128，返回原字符
                    stringBuilder.append(cn);
                }

                return stringBuilder.toString();
            }




    }
