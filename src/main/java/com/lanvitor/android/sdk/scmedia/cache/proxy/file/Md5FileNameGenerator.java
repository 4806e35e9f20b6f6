package com.lanvitor.android.sdk.scmedia.cache.proxy.file;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvitor.android.sdk.scmedia.cache.proxy.ProxyCacheUtils;

/**
 * Names are the MD5 of the full url plus the path's extension, so one url always maps to one cache
 * file name.
 */
public class Md5FileNameGenerator implements FileNameGenerator {

    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(String url) {
        String extension;
        Uri uri = Uri.parse(url);
        // Uri.parse keeps the query string out of getPath, so "a.mp4?t=1" still yields "mp4"; the
        // raw url is only a fallback.
        if (uri == null || uri.getPath() == null) {
            extension = getExtension(url);
        } else {
            extension = getExtension(uri.getPath());
        }
        String name = ProxyCacheUtils.computeMD5(url);
        // A url without a usable extension gets a null name, not a bare hash.
        return TextUtils.isEmpty(extension) ? null : name + "." + extension;
    }

    /**
     * Returns url's extension. URL should be with ".extension" (".mp4", ".MP3", etc.) at the end. Otherwise returns empty string. Dot is not included in result.
     */
    public static String getExtension(String url) {
        String extension;

        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        // Accepts an extension of at most MAX_EXTENSION_LENGTH characters after a dot in the last
        // segment: "x/v.mp4" gives "mp4", "x.y/v" and "v.mpeg4" give "".
        extension = (dotIndex != -1) && (dotIndex > slashIndex) && (dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length()) ?
                url.substring(dotIndex + 1, url.length()) : "";
        return extension;
    }
}
