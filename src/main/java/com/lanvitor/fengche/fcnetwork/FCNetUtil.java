package com.lanvitor.fengche.fcnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers for the header maps.
 */
class FCNetUtil {

    /**
     * A compile header "debug" with value "true" turns on the network log.
     */
    static final String DEBUG_KEY = "debug";

    static boolean isDebug(@Nullable ArrayMap<String, String> compileHeaders) {
        // A null map means not debug; the value's case is ignored, so "TRUE" also turns the log
        // on.
        return compileHeaders != null && "true".equalsIgnoreCase(compileHeaders.get(DEBUG_KEY));
    }

    /**
     * The value under key, "" when absent; values with characters that HTTP headers cannot carry
     * (such as Chinese app names) are sent URL-encoded.
     */
    @NonNull
    static String parseDefaultHeaderValue(String key, ArrayMap<String, String> headers) {
        String value = headers.get(key);
        if (value == null) {
            return "";
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // One control character (tab excepted), DEL or non-ASCII character encodes the whole
            // value, e.g. "é" is sent as "%C3%A9".
            if ((c <= '\u001f' && c != '\t') || c >= '\u007f') {
                try {
                    return URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a standard charset on every JVM, so this branch is not expected to
                    // run.
                    return "";
                }
            }
        }
        return value;
    }
}
