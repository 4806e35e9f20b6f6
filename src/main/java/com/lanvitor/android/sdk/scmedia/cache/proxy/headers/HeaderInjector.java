package com.lanvitor.android.sdk.scmedia.cache.proxy.headers;

import java.util.Map;

/**
 * Extra request headers for a url's source.
 */
public interface HeaderInjector {
    /**
     * The returned headers are sent with requests for this url's source.
     */
    Map<String, String> addHeaders(String url);
}
