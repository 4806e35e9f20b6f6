package com.lanvitor.android.sdk.pureshare.util;

import android.net.Uri;

import java.util.Map;

public class UrlUtil {

    /**
     * Appends the entries to the URL as query parameters (encoded); null values are left out.
     */
    public static String getUrlWithMap(String url, Map<String, String> params) {
        // The URL's existing query is kept and the entries are appended after it. A key already
        // present then appears twice.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build().toString();
    }
}
