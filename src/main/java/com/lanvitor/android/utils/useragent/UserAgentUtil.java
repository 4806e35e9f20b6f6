/*
 * Builds and caches two User-Agent strings: an API one made of pairs written as "key/value" and
 * separated by spaces, and a WebView one that puts the platform default agent, cleaned of
 * non-ASCII characters, in front of it. init must run first to record the application, the package
 * lookup and the app name and version; both getters then build lazily under the class lock and
 * keep the result until invalidCurrentUserAgent clears it. convertToSecureCheckUA appends a timed
 * token and an MD5 over that token and the sorted post parameters to a given agent.
 */
package com.lanvitor.android.utils.useragent;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public final class UserAgentUtil {

    private static Application sApplication;
    private static String sHttpApiUserAgent;
    private static String sWebViewUserAgent;

    /**
     * A HashMap, so pairs appear in the agent in hash order rather than insertion order.
     */
    public static final Map<String, String> UA_PAIRS = new HashMap<>();

    static {
        UA_PAIRS.put("su_Platform", "Android");
        UA_PAIRS.put("Jockey", "true");
        UA_PAIRS.put("su_OSVersion", Build.VERSION.RELEASE);
        UA_PAIRS.put("su_Device", Build.MODEL);
        UA_PAIRS.put("su_DalvikVersion", System.getProperty("java.vm.version"));
        // These stay null, and so absent from the agent, until init supplies real values.
        UA_PAIRS.put("su_AppName", null);
        UA_PAIRS.put("su_AppVersion", null);
    }

    static String getDefaultWebViewUserAgent(Context context) {
        // From API 17 the public static lookup is used; older levels try the hidden WebSettings
        // constructor by reflection, then fall back to a temporary WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return NewApiWrapper.getDefaultUserAgent(context);
        } else {
            try {
                Constructor<WebSettings> constructor = WebSettings.class
                        .getDeclaredConstructor(Context.class, WebView.class);
                constructor.setAccessible(true);

                try {
                    return constructor.newInstance(context, null).getUserAgentString();

                } finally {
                    constructor.setAccessible(false);
                }
            } catch (Exception e) {
                System.err.println("API level: " + Build.VERSION.SDK_INT + ", error: " + e);
            }
            String userAgent = "";
            try {
                WebView webview = new WebView(context);
                userAgent = webview.getSettings().getUserAgentString();
                // The temporary WebView is destroyed once its agent string is read; if creation
                // fails the empty string is returned.
                webview.destroy();
            } catch (Exception e) {
                System.err.println(userAgent.isEmpty() ? "Can't create WebView instance to get UA" :
                        "Got UA, but something was wrong: " + e);
            }
            return userAgent;
        }
    }

    static String getSystemUserAgent() {
        return System.getProperty("http.agent");
    }

    private static String generateUserAgentString(Map<String, String> paires) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : paires.entrySet()) {
            // Null-valued pairs are skipped, e.g. su_AppName before init has run.
            if (entry.getValue() == null) {
                continue;
            }
            sb.append(entry.getKey())
                    .append("/")
                    .append(valueEncode(entry.getValue()))
                    .append(' ');
        }

        // Drops the trailing space left after the last pair; an empty map yields an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    private static String valueEncode(String value) {
        // Slashes and spaces become '+' so they cannot split a pair; URLEncoder turns '+' into
        // %2B, which the second replace turns back, e.g. "Pixel 5/a" ends as "Pixel+5+a".
        String result = value.replaceAll("[/ ]", "+");
        try {
            result = URLEncoder.encode(result, "UTF-8").replaceAll("%2[Bb]", "+");
        } catch (UnsupportedEncodingException ignored) {//enforced by doc
        }
        return result;
    }

    private static String replaceNonAsciiChar(String value, char target) {
        final int length = value.length();

        StringBuilder sb = null;
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            // Control characters other than tab, and anything from 0x7F up, are replaced by
            // target, except NUL, which is dropped; the builder is created only at the first such
            // character and copies the prefix before it.
            if (c <= 0x1F && c != '\t' || c >= 0x7F) {
                if (null == sb) {
                    sb = new StringBuilder(value.length());
                    sb.append(value, 0, i);
                }
                if(c > '\0') {
                    sb.append(target);
                }
            } else if (null != sb) {
                sb.append(c);
            }
        }
        // With nothing replaced, the original string is returned unchanged.
        return sb != null ? sb.toString() : value;
    }

    private static class NewApiWrapper {
        /**
         * Holds the API-17 call in a nested class so it is reached only from the branch guarded by
         * the SDK check.
         */
        static String getDefaultUserAgent(Context context) {
            return WebSettings.getDefaultUserAgent(context);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static void init(Application application, String sAppName, String sAppVersion) {
        sApplication = application;
        // Sets the package lookup used later by getLanvitorHttpApiUserAgent; calling init after an
        // agent was cached does not change that agent until invalidCurrentUserAgent runs.
        AppPackageInfo.init(sApplication.getPackageManager());

        // App info
        UA_PAIRS.put("su_AppName", sAppName);
        UA_PAIRS.put("su_AppVersion", sAppVersion);
    }

    public static String getLanvitorHttpApiUserAgent() {
        String userAgent = sHttpApiUserAgent;
        // Double-checked lazy build: the unlocked read is the fast path, and the locked re-read
        // lets only one thread build the string.
        if (userAgent == null) {
            synchronized (UserAgentUtil.class) {
                userAgent = sHttpApiUserAgent;
                if (userAgent == null) {
                    // Versions of two installed packages, when found, are added as pairs before
                    // the string is built; a package that is not found adds nothing.
                    AppPackageInfo info = AppPackageInfo.find("com.tencent.mm");
                    if (info != null) {
                        UA_PAIRS.put("su_vw", info.getAppVersionName() + "." + info.getAppVersionCode());
                    }
                    info = AppPackageInfo.find("com.eg.android.AlipayGphone");
                    if (info != null) {
                        UA_PAIRS.put("su_va", info.getAppVersionName());
                    }

                    userAgent = generateUserAgentString(UA_PAIRS);
                    sHttpApiUserAgent = userAgent;
                }
            }
        }

        return userAgent;
    }

    // 组装_tt, 用于安全验证
    // 格式: 10位秒级时间戳 + (x + y) % 10 + x + y
    public static String randomTT() {

        int[][] ttKeys = {
                {0, 6}, {1, 5}, {2, 4}, {3, 3},
                {0, 7}, {1, 6}, {2, 5}, {3, 4},
                {0, 8}, {1, 7}, {2, 6}, {3, 5}, {4, 4},
                {0, 9}, {1, 8}, {2, 7}, {3, 6}, {4, 5}, {7, 9}, {8, 8}, {8, 9}, {9, 9}
        };

        int[] keys;

        // Indexes 0 to 21 take a pair as listed; 22 to 43 take the same pair with its digits
        // swapped, e.g. 24 turns {2,4} into {4,2}.
        int random = new Random().nextInt(44);
        if (random < 22) {
            keys = ttKeys[random];
        } else {
            int[] xys = ttKeys[random - 22];
            // tncode x, y
            int temp = xys[0];
            xys[0] = xys[1];
            xys[1] = temp;
            keys = xys;
        }

        long time = System.currentTimeMillis() / 1000;

        StringBuilder sb = new StringBuilder();

        sb.append(String.valueOf(time));
        // tncode 中间坐标是不需要补全的
        // x y 取值范围 0-9 格式化也只需要考虑两位数
        int ex = (keys[0] + keys[1]) % 10;
        // The middle digit is the last digit of the pair sum, so after the seconds timestamp {3,4}
        // appends "734" and {9,9} appends "899".
        sb.append(ex);

        sb.append(keys[0]);
        sb.append(keys[1]);

        return sb.toString();
    }

    public static String convertToSecureCheckUA(String originIdleUA, String postParam) {

        // _tt/<时间戳><中间坐标><坐标>
        String _tt = UserAgentUtil.randomTT();

        // md5(_tt&post_data)
        // 用&拼接
        // 然后 md5 得到_tn
        // 对于 _tt 和 _tn 我们都不能做编码，使用默认的处理
        TreeMap<String, List<String>> paramsMap = UserAgentUtil.parseQueryString(postParam, true);
        // The token goes into the same sorted map as the decoded post values, so the hash covers
        // both.
        List<String> ttList = Collections.singletonList(_tt);
        paramsMap.put("_tt", ttList);

        // Rebuilt without encoding, e.g. post "b=2&a=1" becomes "_tt=T&a=1&b=2" because '_' sorts
        // before lowercase letters; a null or empty post gives just "_tt=T".
        String encoded = UserAgentUtil.buildQueryString(paramsMap, false);
        String md5 = UserAgentUtil.CipherUtil.md5(encoded.getBytes(Charset.forName("UTF-8")));

        // The signature is "1" followed by the 32 uppercase hex digits of the MD5 of that string.
        String _tn = "1" + md5;

        // _tt/<时间戳><中间坐标><坐标>
        String _ttWithWhite = " _tt/" + _tt;

        String _tnWithWhite = " _tn/" + _tn;

        // The given agent is followed by " _tt/<token>" and " _tn/<signature>", each with a
        // leading space.
        return originIdleUA + _ttWithWhite + _tnWithWhite;
    }

    private static TreeMap<String, List<String>> parseQueryString(String queryString, boolean decode) {
        if (queryString == null || queryString.length() == 0) {
            return new TreeMap<>();
        }

        String[] params = queryString.split("&");
        TreeMap<String, List<String>> result = new TreeMap<>();

        for (String param : params) {
            // Empty segments from "&&" are skipped, a segment without '=' gets a null value, and
            // repeated keys collect all their values in order; only values are decoded, never
            // keys.
            if (param.length() == 0) {
                continue;
            }

            String key;
            String value;
            int index = param.indexOf("=");
            if (index < 0) {
                key = param;
                value = null;
            } else {
                key = param.substring(0, index);
                value = param.substring(index + 1);
            }

            List<String> values = result.get(key);
            if (values == null) {
                values = new ArrayList<>();
                result.put(key, values);
            }

            try {
                String decodedValue = value == null ? null : decode ? URLDecoder.decode(value, "utf-8") : value;
                values.add(decodedValue);
            } catch (UnsupportedEncodingException e) {//should never happen
                throw new RuntimeException("should never happen", e);
            }
        }

        return result;
    }

    private static String buildQueryString(Map<String, List<String>> paires, boolean urlEncode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : paires.entrySet()) {
            List<String> values = entry.getValue();
            // A null value writes the bare key with no '='; each value of a repeated key gives its
            // own segment, and the final '&' is removed after the loop.
            if (values == null) {
                continue;
            }

            for (String value : values) {
                try {
                    //id
                    sb.append(entry.getKey());

                    //value
                    if (value != null) {
                        //=
                        sb.append('=');
                        //value
                        sb.append(urlEncode ? URLEncoder.encode(value, "utf-8") : value);
                    }

                    //&
                    sb.append('&');
                } catch (UnsupportedEncodingException e) {//should never happen
                    throw new RuntimeException("should never happen", e);
                }
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    static final class CipherUtil {
        private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};

        public static String toHexString(byte[] bytes) {
            if (bytes == null) {
                return null;
            }
            if (bytes.length == 0) {
                return "";
            }
            char[] str = new char[bytes.length << 1];
            for (int i = 0; i < bytes.length; i++) {
                // Masking after the shift discards sign extension, e.g. byte 0xAB (-85) gives 'A'
                // then 'B'.
                str[i << 1] = HEX_DIGITS[bytes[i] >> 4 & 0xf];
                str[(i << 1) + 1] = HEX_DIGITS[bytes[i] & 0xf];
            }
            return String.valueOf(str);
        }

        public static byte[] hash(String algorithm, byte[] source) {
            try {
                MessageDigest md = MessageDigest.getInstance(algorithm);
                return md.digest(source);
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }

        public static String md5(byte[] source) {
            return toHexString(hash("MD5", source));
        }

    }

    /**
     * 销毁调用, 清空UA 缓存
     */
    public static void invalidCurrentUserAgent() {
        // Takes the lock only when something is cached; both caches are cleared together, so the
        // next getter call rebuilds from the current pairs.
        if (null != sHttpApiUserAgent || null != sWebViewUserAgent) {
            synchronized (UserAgentUtil.class) {
                sHttpApiUserAgent = sWebViewUserAgent = null;
            }
        }
    }

    public static String getLanvitorWebViewUserAgent() {
        String userAgent = sWebViewUserAgent;
        if (userAgent == null) {
            synchronized (UserAgentUtil.class) {
                userAgent = sWebViewUserAgent;
                if (userAgent == null) {
                    // Uses the application saved by init and turns non-ASCII characters of the
                    // platform agent into '?'; the nested call to the API getter re-enters the
                    // same class lock, which Java monitors allow.
                    userAgent = replaceNonAsciiChar(
                            getDefaultWebViewUserAgent(sApplication), '?') + " " + getLanvitorHttpApiUserAgent();
                    sWebViewUserAgent = userAgent;
                }
            }
        }
        return userAgent;
    }
}
