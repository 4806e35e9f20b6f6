package com.lanvitor.android.sdk.pureshare.open.tool;

import android.content.Context;

import com.lanvitor.android.router.core.IntellijCall;

/**
 * 通过路由打开网页（webv 模块）
 */
public class ProtocolHelper {

    public static void routerStartWebv(Context context, String url) {
        routerStartWebv(context, url, null, false);
    }

    /**
     * A path (starting with "/") is a page of the H5 host. present opens the page presented
     * (open.present) instead of pushed (open).
     */
    public static void routerStartWebv(Context context, String url, String title, boolean present) {
        // "/x" becomes the H5 host + "/x". A full URL or null is passed on unchanged.
        String pageUrl = url != null && url.startsWith("/") ? RetrofitFactory.getH5PageHost() + url : url;
        IntellijCall call = IntellijCall.create("webv", present ? "open.present" : "open").put("url", pageUrl);
        // A null title puts no title key.
        if (title != null) {
            call.put("title", title);
        }
        call.call(context);
    }
}
