/*
 * Stateless static string helpers for the share module: joining, dotted-version comparison, MD5
 * and hex output, lenient number and boolean parsing, query appending and stack-trace text. The
 * resize methods pass URLs through replaceURL and then append a size suffix. That suffix takes the
 * @ form for the img host or cloud storage domains, and the imageView2 form for any other host.
 */
package com.lanvitor.android.sdk.pureshare.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;

public class StringUtils {

    /**
     * join a ,b, c give separator [, ]
     * @param iterator
     * @param separator
     * @return
     */
    public static String join(Iterator<String> iterator, String separator) {
        // A null iterator gives null, an empty one gives "", and a single element gives its
        // toString or null. With two or more elements, nulls are skipped but their separators are
        // kept, so a, null, c joined by ", " becomes "a, , c".
        if (iterator == null) {
            return null;
        } else if (!iterator.hasNext()) {
            return "";
        } else {
            Object first = iterator.next();
            if (!iterator.hasNext()) {
                return first == null ? null : first.toString();
            } else {
                StringBuffer buffer = new StringBuffer(256);
                if (first != null) {
                    buffer.append(first);
                }

                while(iterator.hasNext()) {
                    if (separator != null) {
                        buffer.append(separator);
                    }

                    Object obj = iterator.next();
                    if (obj != null) {
                        buffer.append(obj);
                    }
                }
                return buffer.toString();
            }
        }
    }

    /**
     * Unlike join, a null element is appended as the text "null", and the delimiter goes only
     * between elements. For example, a and b with "-" give "a-b", and no elements give "".
     */
    public static String stringJoin(String delimiter, Iterable<? extends CharSequence> elements) {
        if (elements == null) return "";
        StringBuilder sb = null;
        for (CharSequence seq: elements) {
            if (sb != null) sb.append(delimiter);
            else sb = new StringBuilder();
            sb.append(seq);
        }
        if (sb == null) return "";
        return sb.toString();
    }

    /**
     * Compares part by part from the left, parsing numbers only when the texts differ, and returns
     * -1, 0 or 1. "1.2.10" against "1.2.9" stops at 10 > 9 and gives 1. "1.2" against "1.2.0" runs
     * out of parts, compares lengths and gives -1. "1.01" against "1.1" gives 0. A differing part
     * that is not a number throws NumberFormatException.
     */
    public static int versionCompare(String string1, String string2) {
        String[] a1 = string1.split("\\.");
        String[] a2 = string2.split("\\.");
        int i = 0;
        while (i < a1.length && i < a2.length) {
            if (a1[i].equals(a2[i])) {
                i++;
                continue;
            }
            return Integer.signum(Integer.valueOf(a1[i]).compareTo(Integer.valueOf(a2[i])));
        }
        if (i < a1.length && i < a2.length) {
            return Integer.signum(Integer.valueOf(a1[i]).compareTo(Integer.valueOf(a2[i])));
        }
        return Integer.signum(a1.length - a2.length);
    }

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Feeds the file to MD5 in 1 KB chunks and returns 32 upper-case hex characters. Any exception
     * leads instead to the current time in milliseconds as text, so the result is never null.
     */
    public static String md5sum(File file) {
        byte[] tmp = new byte[1024];
        try {
            InputStream in = new FileInputStream(file);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int count = 0;
            while ((count = in.read(tmp)) > 0) {
                md5.update(tmp, 0, count);
            }
            in.close();

            return toHexString(md5.digest());
        } catch (Exception e) {
        }
        return "" + System.currentTimeMillis();
    }

    public static String toHexString(byte[] tmp) {
        StringBuilder sb = new StringBuilder(tmp.length * 2);
        for (byte data : tmp) {
            // Masking with 0xf0 before the shift drops the sign of negative bytes, so -1 (0xFF)
            // gives "FF" and 0x3C gives "3C".
            sb.append(HEX_DIGITS[(data & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[data & 0xf]);
        }
        return sb.toString();
    }

    public static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        char firstChar = str.charAt(0);
        if (Character.isUpperCase(firstChar)) {
            return str;
        } else {
            return Character.toUpperCase(firstChar) + str.substring(1);
        }
    }

    public static boolean isNumeric(String number) {
        // Accepts digits with an optional fractional part and nothing else. "12" and "12.5" match,
        // while "-1", ".5" and "1e3" do not.
        return number.matches("\\d+(\\.\\d+)?");
    }


    public static String resizeImgURL(String img) {
        if (TextUtils.isEmpty(img))
            return "";
        if (img.contains("@"))
            return img;
        if (img.contains("?x-oss-process"))
            return img;
        if (img.contains("?imageView"))
            return img;
        if (!img.startsWith("http"))
            return img;

        String resizeUrl = replaceURL(img);
        if ((!resizeUrl.startsWith("http://img.example/")) && (!resizeUrl.contains("aliyuncs.com"))) {
            //非云存储

            return resizeUrl + "?imageView2/1/w/225/h/170";
        } else {
            return resizeUrl + "@225w_170h_1e_1c_2o";
        }
    }

    public static String resizeImgURL(String img, int width, int height) {
        if (TextUtils.isEmpty(img))
            return "";
        if (img.contains("@"))
            return img;
        if (img.contains("?x-oss-process"))
            return img;
        if (img.contains("?imageView"))
            return img;
        if (!img.startsWith("http"))
            return img;

        String resizeUrl = replaceURL(img);
        if ((!resizeUrl.startsWith("http://img.example/")) && (!resizeUrl.contains("aliyuncs.com"))) {
            //非云存储

            return resizeUrl + "?imageView2/1/w/" + width + "/h/" + height;
        } else {
            return resizeUrl + "@" + width + "w_" + height + "h_1e_1c_2o";
        }
    }

    public static String resizeImgShareURL(String img) {
        if (TextUtils.isEmpty(img))
            return "";
        if (img.contains("@"))
            return img;
        if (img.contains("?x-oss-process"))
            return img;
        if (img.contains("?imageView"))
            return img;
        if (!img.startsWith("http"))
            return img;

        String resizeUrl = replaceURL(img);
        if ((!resizeUrl.startsWith("http://img.example/")) && (!resizeUrl.contains("aliyuncs.com"))) {
            //非云存储
            return resizeUrl + "?imageView2/1/w/150/h/150";
        } else {
            return resizeUrl + "@150w_150h_1e_1c_2o";
        }
    }

    public static String resizeImgURLFixSide(String img, int width, int height) {
        if (TextUtils.isEmpty(img))
            return "";
        if (img.contains("@"))
            return img;
        if (img.contains("?x-oss-process"))
            return img;
        if (img.contains("?imageView"))
            return img;
        if (!img.startsWith("http"))
            return img;

        String resizeUrl = replaceURL(img);
        // With both sides positive, this uses the /1 form with both. Otherwise it uses the /0 form
        // with only the positive side, so width 300 and height 0 give "?imageView2/0/w/300". The @
        // branch likewise drops a side that is not positive, giving "@300w_2o.src".
        if ((!resizeUrl.startsWith("http://img.example/")) && (!resizeUrl.contains("aliyuncs.com"))) {
            //非云存储
            if (width > 0 && height > 0)
                return resizeUrl + "?imageView2/1/w/" + width + "/h/" + height;
            else
                return resizeUrl + "?imageView2/0" + (width > 0 ? ("/w/" + width) : "") + (height > 0 ? ("/h/" + height) : "");
        } else {
            return resizeUrl + "@" + (width > 0 ? (width + "w_") : "") + (height > 0 ? (height + "h_") : "") + "2o.src";
        }
    }

    /**
     * Rewrites two source prefixes to the img host, so those URLs take the @ branch in the resize
     * methods.
     */
    public static String replaceURL(String source) {
        return source.replace("http://media-bucket.oss-cn-hangzhou.example/", "http://img.example/")
                .replace("http://f.example/", "http://img.example/");
    }

    /**
     * Null or blank input gives the default. Otherwise Boolean.valueOf yields true only for "true"
     * in any case, so "yes" or "1" give false rather than the default.
     */
    public static Boolean convertToBoolean(Object value, Boolean defaultValue) {
        if (value == null || "".equals(value.toString().trim())) {
            return defaultValue;
        }
        try{
        return Boolean.valueOf(value.toString());
        } catch(Exception e) {
            return defaultValue;
        }
    }

    /**
     * Tries an integer parse, then a double parse truncated toward zero. "12.7" gives 12, " 12 "
     * gives 12 through the double path because that parse ignores surrounding whitespace, and
     * "abc" gives the default.
     */
    public static int convertToInt(Object value, int defaultValue) {
        if (value == null || "".equals(value.toString().trim())) {
            return defaultValue;
        }

        try {
            return Integer.valueOf(value.toString()).intValue();
        }catch(Exception e){
            try {
                return Double.valueOf(value.toString()).intValue();
            } catch(Exception e2) {
                return defaultValue;
            }
        }
    }

    /**
     * 计算百分比
     *
     * @param a
     * @param b
     * @return
     */
    public static int calPercent(int a, int b) {
        // Integer division truncates, so 1 of 3 gives 33. A b of 0 throws ArithmeticException, and
        // an a above 21474836 overflows when multiplied by 100.
        return (a * 100) / b;
    }

    public static boolean isNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // isDouble requires a dot, so "1e5" and an out-of-range integer such as "99999999999" both
        // give false, while "1.5" gives true.
        return isInteger(str) || isDouble(str);
    }
    public static boolean isInteger(String str) {
        try{
            Integer.parseInt(str);
            return true;
        }catch(NumberFormatException e) {
            return false;
        }
    }

    /**
     * 是否是浮点数
     * @param value
     * @return
     */
    public static boolean isDouble(String value) {
        try{
            Double.parseDouble(value);
            return value.contains(".");
        }catch(NumberFormatException e){
            return false;
        }
    }

    public static String appendUri(String uri, String appendQuery) {
        try {
            URI oldUri = new URI(uri);

            String newQuery = oldUri.getQuery();
            if (newQuery == null) {
                newQuery = appendQuery;
            } else {
                newQuery += "&" + appendQuery;
            }

            URI newUri = new URI(oldUri.getScheme(), oldUri.getAuthority(),
                    oldUri.getPath(), newQuery, oldUri.getFragment());

            return newUri.toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return uri;
    }

    public static String replaceCenterLineToBottom(String str){
        if(!TextUtils.isEmpty(str)){
            return str.replaceAll("\\" + "-" , "_") ;
        }else{
            return "";
        }

    }

    /**
     * 获得异常的堆栈信息
     *
     * @param tr
     * @return
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) return "";

        // Walks the whole cause chain. If any cause is an UnknownHostException, it returns ""
        // instead of a trace.
        for (Throwable t = tr; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException) {
                return "";
            }
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();

        return sw.toString();
    }

    /**
     * 将本地路径转为文件URI，最多9个，已是file://开头的路径被跳过
     */

    public static ArrayList<Uri> convertUrlToUri(ArrayList<String> nineImgs) {
        if (nineImgs == null || nineImgs.size() > 9) return null;

        ArrayList<Uri> uris = new ArrayList<>(nineImgs.size());
        for (int i = 0; i < nineImgs.size(); i++) {
            String imgUrl = nineImgs.get(i);
            if (!imgUrl.startsWith("file://")) {
                Uri uri = Uri.fromFile(new File(imgUrl));
                uris.add(uri);
            }
        }
        return uris;
    }

}
