/*
 * Names a cached file after the current time to the millisecond, followed by the extension taken
 * from the URL's path. When the URL parses to no path, the extension comes from the raw URL string
 * instead. Without a usable extension it returns null. Two calls in the same millisecond for URLs
 * with the same extension produce the same name.
 */
package com.lanvitor.android.sdk.scmedia.cache.proxy.file;

import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通过时间戳生成文件名
 * 使用: mTimeFileNameGenerator = new TimeFileNameGenerator();
 * mVideoProxyCacheServer = new HttpProxyCacheServer.Builder(this)
 *                .fileNameGenerator(mTimeFileNameGenerator)
 *                .build();
 */
public class TimeFileNameGenerator implements FileNameGenerator {

    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(String url) {
        Date date = new Date(System.currentTimeMillis());
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe. The
        // pattern is all digits and separators, so the fixed locale keeps the output stable.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINA);
        String timeStamp = format.format(date);
        String extension;
        Uri uri = Uri.parse(url);
        if (uri == null || uri.getPath() == null) {
            extension = getExtension(url);
        } else {
            extension = getExtension(uri.getPath());
        }
        // 生成形如 20210312_064954386.mp4 的文件名, 没有扩展名时返回 null
        return TextUtils.isEmpty(extension) ? null : timeStamp + "." + extension;
    }

    private String getExtension(String url) {
        String extension;
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        // The extension is accepted only when the last dot comes after the last slash and at most
        // MAX_EXTENSION_LENGTH characters follow it. For "/a/b.mp4" the dot is at 4 and 4+2+4=10 >
        // 8, giving "mp4". For "x.abcde" the test is 1+6=7 > 7, which fails. "/v.d/file" is
        // rejected because its dot comes before the last slash.
        extension = (dotIndex != -1) && (dotIndex > slashIndex) && (dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length()) ?
                url.substring(dotIndex + 1, url.length()) : "";
        //返回不带点的扩展名, 否则返回空字符串.
        return extension;
    }
}
