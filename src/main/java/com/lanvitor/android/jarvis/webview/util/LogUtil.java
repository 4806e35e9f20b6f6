/*
 * Holds one process-wide logger whose tag and debug switch gate output to android.util.Log. Every
 * level method prints only while the debug switch is on, except any, which always writes at warn
 * level. Overloads that take a tag use it for that call only.
 */
package com.lanvitor.android.jarvis.webview.util;

import android.util.Log;

public class LogUtil {
    /**
     * Created eagerly, so instance() never returns null; the switch starts off, so nothing but
     * any() prints until debugger(true) is called.
     */
    private static LogUtil INSTANCE = new LogUtil();
    private String tag = "<-JarvisWebView->";
    private boolean isDebugger;

    public static LogUtil instance() {
        return INSTANCE;
    }

    /**
     * Writes to the shared instance whatever object it is called on, and returns that instance for
     * chaining, e.g. instance().debugger(true).tagger("Web").
     */
    public LogUtil debugger(boolean isDebugger) {
        INSTANCE.isDebugger = isDebugger;
        return INSTANCE;
    }

    public LogUtil tagger(String tag) {
        INSTANCE.tag = tag;
        return INSTANCE;
    }

    public boolean isDebugger() {
        return isDebugger;
    }

    public void d(String msg) {
        if (isDebugger) {
            Log.d(tag, msg);
        }
    }

    /**
     * 使用自定义tag来打印log
     *
     * @param tagger 定义的tag
     * @param msg    要打印的内容
     */
    public void d(String tagger, String msg) {
        if (isDebugger) {
            Log.d(tagger, msg);
        }
    }

    public void i(String msg) {
        if (isDebugger) {
            Log.i(tag, msg);
        }
    }

    /**
     * 使用自定义tag来打印log
     *
     * @param tagger 定义的tag
     * @param msg    要打印的内容
     */
    public void i(String tagger, String msg) {
        if (isDebugger) {
            Log.i(tagger, msg);
        }
    }

    public void w(String msg) {
        if (isDebugger) {
            Log.w(tag, msg);
        }
    }

    public void e(String msg) {
        if (isDebugger) {
            Log.e(tag, msg);
        }
    }

    public void v(String tagger, String msg) {
        if (isDebugger) {
            Log.v(tagger, msg);
        }
    }

    public void e(String msg, Exception e) {
        if (isDebugger) {
            Log.e(tag, msg, e);
        }
    }

    /**
     * 使用自定义tag来打印log
     *
     * @param tagger 定义的tag
     * @param msg    要打印的内容
     */
    public void e(String tagger, String msg) {
        if (isDebugger) {
            Log.e(tagger, msg);
        }
    }

    public void any(String msg) {
        Log.w(tag, msg);
    }

}
