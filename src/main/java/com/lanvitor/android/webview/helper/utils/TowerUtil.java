/*
 * Builds the WebView start URL for the H5 page, choosing between downloaded files and bundled
 * assets from the flag in SpfTower, and reads and writes WebView cookies.
 */
package com.lanvitor.android.webview.helper.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lanvitor.android.webview.helper.SpfTower;

public class TowerUtil {

    public static String getDownloadH5Url(Context context, String indexPath) {
        String resultUrl;
        boolean existLocalH5 = SpfTower.getInstance(context).isExistLocalH5();
        if (existLocalH5) {
            resultUrl = "file://" + context.getFilesDir().getAbsolutePath()
                    + "/"
                    + indexPath;
        } else {
            resultUrl = "file:///android_asset/" + indexPath;
        }
        return resultUrl;
    }

    /**
     * sync cookie
     *
     * @param context
     * @param url
     * @param cookie
     */
    public static void syncCookie(Context context, String url, String cookie) {
        // Below API 21, CookieSyncManager must exist before CookieManager is used, and sync()
        // below writes the cookie out; newer versions skip both steps.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }

        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setCookie(url, cookie);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            CookieSyncManager.getInstance().sync();
        }
    }

    public static String getCookie(String url){
        return CookieManager.getInstance().getCookie(url);
    }
}
