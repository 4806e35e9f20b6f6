/*
 * Prefix checks that TowerWebView uses to sort URLs by scheme. The scheme tests are case-sensitive
 * and throw on null; isHttp lowercases first, returns false for null, empty or one-character
 * input, and also matches https.
 */
package com.lanvitor.towerwebview;

final class Util {

    /**
     * @return 是否为空的字符串
     */
    static boolean isNULL(String str) {
        return null == str || str.equals("") || str.length() < 1;
    }

    static boolean isJockeySchemeUri(String url) {
        return url.startsWith("jockey://");
    }

    static boolean isIntentSchemeUri(String url) {
        return url.startsWith("intent://");
    }

    static boolean isAppSchemeUri(String url) {
        return url.startsWith("android-app://");
    }

    static boolean isHttp(String url) {
        if (isNULL(url) || url.length() < 2) {
            return false;
        }
        return url.toLowerCase().startsWith("http");
    }
}
