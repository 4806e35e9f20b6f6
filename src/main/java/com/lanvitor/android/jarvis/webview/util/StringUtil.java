/*
 * Static string helpers for web view navigation: scheme prefix tests for URIs, and parsing of
 * dotted bundle file names into a name segment, a folder name and a version. compareBundle builds
 * on getBundleVersion to compare two bundle versions and returns 1, 0 or -1, while
 * compareBundleName matches two names on their second dot segment.
 */
package com.lanvitor.android.jarvis.webview.util;

import android.text.TextUtils;

/**
 * string util
 */

public class StringUtil {

    /**
     * These prefix checks are case-sensitive and call startsWith directly, so the uri must not be
     * null.
     */
    public static boolean isJockeySchemeUri(String uri) {
        return uri.startsWith("jockey://");
    }

    public static boolean isIntentSchemeUri(String uri){
        return uri.startsWith("intent://");
    }

    public static boolean isAppSchemeUri(String uri){
        return uri.startsWith("android-app://");
    }

    public static boolean isHttp(String url) {
        // The lowercase check also accepts https and any other string starting with http in any
        // case.
        return !TextUtils.isEmpty(url) && url.length() >= 2 && url.toLowerCase().startsWith("http");
    }

    /**
     * 获取bundle名称
     */
    public static String getBundleName(String jarvisBundleName) {
        // Returns the second dot segment, e.g. "jarvis.home.1.2.zip" gives "home"; with fewer than
        // two segments the result is an empty string.
        String[] bundle = jarvisBundleName.split("\\.");
        if (bundle.length >= 2) {
            return bundle[1];
        }
        return "";
    }

    /**
     * 获取Bundle文件夹
     */

    public static String getBundleDir(String bundle){
        // Removes every ".zip" occurrence, so "home.zip" becomes "home".
        return bundle.replace(".zip","");
    }

    /**
     * 获取bundle version
     */
    private static String getBundleVersion(String jarvisBundleVersion) {
        // Pre-release names keep the text after the first hyphen, e.g. "jarvis.home-beta.3.zip"
        // splits into "jarvis.home" and "beta.3.zip" and yields "beta.3".
        if (jarvisBundleVersion.contains("-beta") || jarvisBundleVersion.contains("-rc")) {

            //beta版本时
            String[] bundle = jarvisBundleVersion.split("-");

            if (bundle.length >= 2) {

                String bundleVersion = bundle[1];
                bundleVersion = bundleVersion.replace(".zip", "");

                return bundleVersion;
            }

        } else {

            //正常版本时
            String[] bundle = jarvisBundleVersion.split("\\.");

            // Release names drop the first two and the last segment and rejoin the rest, e.g.
            // "jarvis.home.1.2.3.zip" yields "1.2.3".
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < bundle.length; i++) {

                if (i == 0 || i == 1 || i == bundle.length - 1) {
                    continue;
                }

                builder.append(bundle[i]);

                // Index length-2 is the last kept segment, so no dot follows it.
                if (i != bundle.length - 2) {
                    builder.append(".");
                }

            }

            String bundleVersion = builder.toString();

            return bundleVersion;
        }

        return "";
    }


    /**
     * 比较bundle
     *
     * @param jarvisBundleVersion1 bundleVersion1
     * @param jarvisBundleVersion2 bundleVersion2
     * @return 比较结果
     */
    public static int compareBundle(String jarvisBundleVersion1, String jarvisBundleVersion2) {
        // A non-numeric part, or a pre-release without a build segment, throws inside this try and
        // the method then returns 0.
        try {
            // An empty first version returns 1 and an empty second returns 0 before any parsing.
            if (TextUtils.isEmpty(jarvisBundleVersion1)) {
                return 1;
            } else if (TextUtils.isEmpty(jarvisBundleVersion2)) {
                return 0;
            }

            String bundleVersion1 = getBundleVersion(jarvisBundleVersion1);
            String bundleVersion2 = getBundleVersion(jarvisBundleVersion2);
            String[] versions1 = bundleVersion1.split("\\.");
            String[] versions2 = bundleVersion2.split("\\.");

            boolean preview1 = false;
            boolean preview2 = false;
            if (bundleVersion1.startsWith("rc") || bundleVersion1.startsWith("beta")) {
                preview1 = true;
            }

            if (bundleVersion2.startsWith("rc") || bundleVersion2.startsWith("beta")) {
                preview2 = true;
            }

            // Two pre-releases compare only when their tags match; then "beta.3" against "beta.5"
            // gives 1 and the reverse gives 0.
            if (preview1 && preview2) {
                // 都是预览版本
                String tag1 = versions1[0];
                String tag2 = versions2[0];
                if (!TextUtils.equals(tag1, tag2)) {
                    // 预览版本直接不等于
                    return 1;
                } else {
                    String build1 = versions1[1];
                    String build2 = versions2[1];
                    Long buildCode1 = Long.valueOf(build1);
                    Long buildCode2 = Long.valueOf(build2);
                    return buildCode2 > buildCode1 ? 1 : 0;// 预览版本只能更新相同的预览版本，Build code大的
                }
            } else if (preview1) {
                // bundle1是预览版本，bundleversion2是新版本
                // 总是更新
                return 1;
            } else if (preview2) {
                // bundle1是新版本，bundleVersion2是预览版本
                return 1;
            }
            // Release versions compare part by part as integers: "1.2.3" against "1.3.0" stops at
            // the second part and returns 1, while "1.3" against "1.2" returns -1.
            int count = Math.min(versions1.length, versions2.length);
            int difference = 0;
            for (int i = 0; i < count; i++) {
                difference = Integer.valueOf(versions1[i]) - Integer.valueOf(versions2[i]);
                if (difference < 0) {// 差值为负，说明bundleVersion2 大于bundleVersion1
                    return 1;
                } else if (difference > 0) {// 差值为正，说明bundleVersion2 小于bundleVersion1
                    return -1;
                }
            }
            if (difference > 0) {
                return 1;
            } else {
                // Equal common parts reach here: "1.2" against "1.2.1" returns 1, and equal
                // versions return 0.
                if (versions2.length > versions1.length && difference == 0) {// bundleVersion1
                    // 版本小于bundleVersion2
                    return 1;
                }
                return 0;
            }
        } catch (Exception e) {
        }

        return 0;

    }


    /**
     * Returns 1 only when both names have at least two dot segments and the second segments are
     * equal and non-empty, otherwise 0.
     */
    public static int compareBundleName(String bundleName1, String bundleName2) {

        if (TextUtils.isEmpty(bundleName1)) {
            return 0;
        }

        if (TextUtils.isEmpty(bundleName2)) {
            return 0;
        }


        String[] bundle1 = bundleName1.split("\\.");
        String[] bundle2 = bundleName2.split("\\.");

        if (bundle1.length >= 2 && bundle2.length >= 2) {

            String name1 = bundle1[1];
            String name2 = bundle2[1];

            if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2) && name1.equals(name2)) {
                return 1;
            }
        }

        return 0;

    }


    public static String getProtocol(String url) {

        if (TextUtils.isEmpty(url)) return null;


        return "scheme://" + url + "/jarvisWebviewNavigation";

    }
}
