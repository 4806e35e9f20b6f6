package com.lanvitor.android.sdk.shareaction.util;

import android.text.TextUtils;

/**
 * 决定分享缩略图使用的图片地址：云存储（OSS）图片按渠道需要的尺寸缩放后再下载
 */
public class ShareUrlDecider {

    private static final String OSS_PROCESS = "x-oss-process=image";

    /**
     * The link icon: at most 200x200. Local paths and URLs with another query are used as given.
     */
    public static String getIconResultUrl(String iconUrl) {
        return resize(iconUrl, "/resize,m_lfit,w_200,h_200");
    }

    /**
     * The mini program cover: at most 500x400 (5:4).
     */
    public static String resizeImgURLForMiniProgram(String imgUrl) {
        return resize(imgUrl, "/resize,m_lfit,w_500,h_400");
    }

    private static String resize(String url, String process) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url == null ? "" : url;
        }
        if (url.contains(OSS_PROCESS)) {
            // An existing OSS chain gets the resize step appended: ...image/crop,w_10 becomes
            // ...image/crop,w_10/resize,m_lfit,w_200,h_200.
            return url + process;
        }
        if (url.contains("?")) {
            return url;
        }
        // A URL with no query gets a new one: ...a.png becomes
        // ...a.png?x-oss-process=image/resize,m_lfit,w_500,h_400 for a cover.
        return url + "?" + OSS_PROCESS + process;
    }
}
