package com.lanvitor.android.sdk.scmedia.cache.proxy.file;

/**
 * Names a url's cache file.
 */
public interface FileNameGenerator {
    String generate(String url);
}
