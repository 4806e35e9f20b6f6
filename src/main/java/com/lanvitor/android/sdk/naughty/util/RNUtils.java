package com.lanvitor.android.sdk.naughty.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanvitor.android.jarvis.rn.bundle.manager.BundleManager;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNModuleInfo;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.verdor.Api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the React Native container: its log, the debug settings, files and the bundle server.
 */
public class RNUtils {
    private static final String TAG = "naughty";
    private static final String SP_NAME = "naughty";
    private static final String KEY_MODULE_NAME = "module_name";
    private static final String KEY_CONFIG_PROPS = "config_props";
    /** React Native's own setting for the packager host (DevInternalSettings). */
    private static final String KEY_DEBUG_HTTP_HOST = "debug_http_host";
    private static final int LOG_CAPACITY = 200;
    private static final List<String> sLogs = new ArrayList<>();

    private RNUtils() {
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // Log.d rejects a null message, hence String.valueOf. The kept line also shows "null".
        Log.d(tag, String.valueOf(msg));
        synchronized (sLogs) {
            sLogs.add(tag + ": " + msg);
            // Keeps the newest LOG_CAPACITY lines, so the 201st line drops the oldest.
            if (sLogs.size() > LOG_CAPACITY) {
                sLogs.remove(0);
            }
        }
    }

    /**
     * @return the lines logged so far, oldest first
     */
    public static List<String> getLogs() {
        synchronized (sLogs) {
            // Returns a copy, so callers can read or slice it while other threads keep logging.
            return new ArrayList<>(sLogs);
        }
    }

    private static SharedPreferences sp(Context context) {
        // This is a file of its own, separate from the default preferences that saveServer writes.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getLastModuleName(Context context) {
        return sp(context).getString(KEY_MODULE_NAME, "");
    }

    public static void saveModuleName(Context context, String moduleName) {
        sp(context).edit().putString(KEY_MODULE_NAME, moduleName).apply();
    }

    /**
     * @return the props set on the config screen, one "key=value" a line
     */
    public static String getConfigProps(Context context) {
        return sp(context).getString(KEY_CONFIG_PROPS, "");
    }

    public static void saveConfigProps(Context context, String props) {
        sp(context).edit().putString(KEY_CONFIG_PROPS, props).apply();
    }

    /**
     * Sets the host (host:port) React Native's developer support loads bundles from.
     */
    public static void saveServer(Context context, String server) {
        // This must be the default preferences, because React Native's developer settings read the
        // host from there.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_DEBUG_HTTP_HOST, server).apply();
    }

    public static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // Children are deleted first, since File.delete fails on a non-empty directory. listFiles
        // gives null for a plain file or an I/O error, and no failure is reported.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" is after "1.9").
     *
     * @return -1, 0 or 1
     */
    public static int versionCompare(String version1, String version2) {
        String[] a = version1.split("\\.");
        String[] b = version2.split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0", and "1.10" is after "1.9" because 10
        // > 9.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseNumber(a[i]) : 0;
            int y = i < b.length ? parseNumber(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseNumber(String part) {
        // Only the leading digits are kept: "10-beta" gives 10 and "rc1" gives 0. A part beyond
        // int range throws NumberFormatException.
        String digits = part.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Writes the streams one after another into target and closes them.
     */
    public static void joinFiles(File target, InputStream... sources) throws IOException {
        // Truncates target. Each source is closed once it is read to the end.
        OutputStream out = new FileOutputStream(target, false);
        try {
            byte[] buffer = new byte[4096];
            for (InputStream in : sources) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
        } finally {
            out.close();
        }
    }

    /**
     * @return the answer's body, or "" when the request failed
     */
    public static String postJson(String url, String json) {
        return request(url, "POST", json);
    }

    /**
     * @return the answer's body, or "" when the request failed
     */
    public static String getJSON(String url) {
        return request(url, "GET", null);
    }

    private static String request(String url, String method, String json) {
        HttpURLConnection connection = null;
        try {
            // This is blocking I/O, so it must run off the main thread, where Android throws
            // NetworkOnMainThreadException.
            connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
            connection.setRequestMethod(method);
            // Allows up to 10 s to connect and 10 s for each read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Only a non-null body makes this a JSON request with output.
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.close();
            }
            // Only 200 counts as success. Any other code, 204 included, gives "" the same as a
            // network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log("请求失败：" + url + " " + connection.getResponseCode());
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the answer declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            log("请求失败：" + url + " " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A path of Api is put after the custom host given to RNManager.init, or after Api.HOST.
     */
    private static String resolve(String url) {
        // Full URLs pass unchanged. A path "/x" with custom host H becomes H + "/x", and an empty
        // custom host falls back to Api.HOST.
        if (!url.startsWith("/")) {
            return url;
        }
        String host = TextUtils.isEmpty(RNManager.getCustomHost()) ? Api.HOST : RNManager.getCustomHost();
        return host + url;
    }

    /**
     * @return the version of the bundle in effect, or "" when there is none
     */
    public static String getVersion(String bundleName) {
        RNModuleInfo info = BundleManager.requireBundleInfo(bundleName);
        // Both a null info and a null version give "", so callers can concatenate the result.
        return info == null || info.version == null ? "" : info.version;
    }
}
