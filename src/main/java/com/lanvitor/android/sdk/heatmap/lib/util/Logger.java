/*
 * Sends messages to Android logcat when their priority is at or above a configurable minimum, and
 * can also append timestamped lines to a per-day file under the app's cache directory. One of the
 * init overloads must run first: it stores the application context that getLogDir needs, sets the
 * minimum priority and turns file logging on or off. Every file write goes through writeLineEx. It
 * opens the stream for today's file on first use, reopens it when the date changes and renames the
 * file aside once it passes 10 MiB. With the cache enabled, lines gather in an in-memory buffer
 * and are copied to the file stream once it passes half its capacity, or when the date changes.
 */
package com.lanvitor.android.sdk.heatmap.lib.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    private static final String TAG = "Logger";

    /**
     * Minimum Android priority that passes the level checks, so a value of Log.WARN drops all v, d
     * and i calls. It stays Log.DEBUG until init supplies a value in range.
     */
    private static int DEBUG_LEVEL = Log.DEBUG;
    private static boolean LOG_FILE;// 是否写文件日志

    /**
     * When true, sBufferOuter wraps the in-memory sCacheOuter instead of sFileOuter, so file
     * writes land in memory first.
     */
    private static boolean LOG_FILE_CACHE;
    /**
     * Initial capacity of the cache; writeLineEx copies the cache to the file once it holds more
     * than half of this, 524288 bytes.
     */
    private static final int CACHE_SIZE = 1024 * 1024;
    private static ByteArrayOutputStream sCacheOuter;
    private static FileOutputStream sFileOuter;
    private static BufferedOutputStream sBufferOuter;

    public static void init(Context ctx) {
        init(ctx, Log.DEBUG);
    }

    public static void init(Context ctx, int level) {
        init(ctx, level, false);
    }

    public static void init(Context ctx, int level, boolean logFile) {
        sContext = ctx.getApplicationContext();
        LOG_FILE = logFile;
        // A level outside Log.VERBOSE..Log.ASSERT is ignored and the previous level is kept, while
        // the context and file flag are still updated.
        if (level >= Log.VERBOSE && level <= Log.ASSERT) {
            DEBUG_LEVEL = level;
        }
    }

    public static int getDebugLevel() {
        return DEBUG_LEVEL;
    }

    public static void enableLogFileCache() {
        try {
            enableLogFileCacheEx();
        } catch (IOException e) {
            w(e);
        }
    }

    public static void enableLogFileCacheEx() throws IOException {
        // Repeated calls return here, so the cache streams are created only once while caching
        // stays on.
        if (LOG_FILE_CACHE) {
            return;
        }
        LOG_FILE_CACHE = true;
        // Opens today's file in append mode and points the buffered stream at a fresh cache; init
        // must have set the context, because getLogFile builds its path from it.
        sLogFile = getLogFile();
        sFileOuter = new FileOutputStream(sLogFile, true);
        sCacheOuter = new ByteArrayOutputStream(CACHE_SIZE);
        sBufferOuter = new BufferedOutputStream(sCacheOuter);
    }

    public static void disableLogFileCache() {
        try {
            disableLogFileCacheEx();
        } catch (IOException e) {
            w(e);
        }
    }

    public static void disableLogFileCacheEx() throws IOException {
        if (!LOG_FILE_CACHE) {
            return;
        }
        // The flag is cleared before any write, so a later call returns early even if one of the
        // steps below throws.
        LOG_FILE_CACHE = false;
        // Cached bytes are written out to sFileOuter before the cache is dropped.
        sBufferOuter.flush();
        sCacheOuter.writeTo(sFileOuter);
        sCacheOuter = null;
        // A new append stream is opened on today's file, and from now on the buffered stream
        // writes straight to it.
        sLogFile = getLogFile();
        sFileOuter = new FileOutputStream(sLogFile, true);
        sBufferOuter = new BufferedOutputStream(sFileOuter);
    }

    /**
     * Each one-argument overload forwards to the tagged overload with TAG; the level check is
     * repeated there, so both entry points filter the same way.
     */
    public static void v(String msg) {
        if (DEBUG_LEVEL <= Log.VERBOSE) {
            v(TAG, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG_LEVEL <= Log.VERBOSE) {
            Log.v(tag, wrapMessage(msg));
        }
    }

    public static void d(String msg) {
        if (DEBUG_LEVEL <= Log.DEBUG) {
            d(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG_LEVEL <= Log.DEBUG) {
            Log.d(tag, wrapMessage(msg));
        }
    }

    public static void i(String msg) {
        if (DEBUG_LEVEL <= Log.INFO) {
            i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG_LEVEL <= Log.INFO) {
            Log.i(tag, wrapMessage(msg));
        }
    }

    public static void w(String msg) {
        if (DEBUG_LEVEL <= Log.WARN) {
            w(TAG, msg);
        }
    }

    /**
     * Forwards as w(String, Throwable) with TAG as the message, so the log shows a line reading
     * TAG followed by the stack trace.
     */
    public static void w(Throwable tr) {
        if (DEBUG_LEVEL <= Log.WARN) {
            w(TAG, tr);
        }
    }

    /**
     * Logs only the stack trace, which is an empty entry when getStackTraceString skips the
     * throwable.
     */
    public static void wEx(String tag, Throwable tr) {
        if (DEBUG_LEVEL <= Log.WARN) {
            w(tag, getStackTraceString(tr));
        }
    }

    public static void w(String msg, Throwable tr) {
        if (DEBUG_LEVEL <= Log.WARN) {
            wEx(TAG, msg, tr);
        }
    }

    /**
     * Emits two separate log entries under the same tag: first the message, then the stack trace.
     */
    public static void wEx(String tag, String msg, Throwable tr) {
        if (DEBUG_LEVEL <= Log.WARN) {
            w(tag, wrapMessage(msg));
            w(tag, getStackTraceString(tr));
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG_LEVEL <= Log.WARN) {
            Log.w(tag, wrapMessage(msg));
        }
    }

    public static void e(String msg) {
        if (DEBUG_LEVEL <= Log.ERROR) {
            e(TAG, msg);
        }
    }

    /**
     * Unlike w(Throwable), this logs only the stack trace, with no separate message line.
     */
    public static void e(Throwable tr) {
        if (DEBUG_LEVEL <= Log.ERROR) {
            eEx(TAG, tr);
        }
    }

    public static void eEx(String tag, Throwable tr) {
        if (DEBUG_LEVEL <= Log.ERROR) {
            e(tag, getStackTraceString(tr));
        }
    }

    public static void e(String msg, Throwable tr) {
        if (DEBUG_LEVEL <= Log.ERROR) {
            eEx(TAG, msg, tr);
        }
    }

    public static void eEx(String tag, String msg, Throwable tr) {
        if (DEBUG_LEVEL <= Log.ERROR) {
            e(tag, wrapMessage(msg));
            e(tag, getStackTraceString(tr));
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG_LEVEL <= Log.ERROR) {
            Log.e(tag, wrapMessage(msg));
        }
    }

    /**
     * Returns msg unchanged; every logcat call in this class passes its text through here.
     */
    private static String wrapMessage(String msg) {
        return msg;
    }

    /**
     * The result has the form "yyyy-MM-dd HH:mm:ss.SSS/msg", with the current time formatted by
     * sDateTimeFormat.
     */
    private static String wrapMessageForFile(String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append(sDateTimeFormat.format(System.currentTimeMillis())).append("/");
        sb.append(msg);
        return sb.toString();
    }

    /**
     * Gated only by LOG_FILE from init, not by DEBUG_LEVEL, so file lines are written even when
     * logcat output is filtered out.
     */
    public static void f(String msg) {
        if (LOG_FILE) {
            f(TAG, msg);
        }
    }

    public static void f(String tag, String msg) {
        if (LOG_FILE) {
            // The written line has the form "[tag] time/msg"; writeLineEx adds a trailing newline
            // when one is missing.
            writeLineEx("[" + tag + "] " + wrapMessageForFile(msg));
        }
    }

    @Deprecated
    private static void writeLine(String msg) {
        // Writes through the character-based sWriter and rotates the same way as writeLineEx: it
        // reopens when the date changes and renames the file once it passes 10 MiB.
        if (sWriter == null || sLogFile == null) {
            try {
                initFileLogger();
            } catch (IOException e) {
                w(e);
            }
        }
        if (!(formatTime(System.currentTimeMillis()) + ".log")
                .equals(sLogFile.getName())) {
            try {
                sWriter.close();
            } catch (IOException e) {
                w(e);
            }
            try {
                initFileLogger();
            } catch (IOException e) {
                w(e);
            }
        }
        if (sWriter != null) {
            try {
                sWriter.write(msg);
                if (!msg.endsWith("\n")) {
                    sWriter.write("\n");
                }
                sWriter.flush();
            } catch (IOException e) {
                w(e);
            }
        } else {
            w("Writer is null, Msg={" + msg + "}");
        }
        if (sLogFile.length() > 10 * 1024 * 1024) {
            try {
                sWriter.close();
            } catch (IOException e) {
                w(e);
            }
            File bakFile = new File(sLogFile + "."
                    + (System.currentTimeMillis() / 1000));
            boolean rs = sLogFile.renameTo(bakFile);
            if (rs) {
                d("Back log file to " + bakFile.getName());
            }
            try {
                initFileLogger();
            } catch (IOException e) {
                w(e);
            }
        }
    }

    private static void writeLineEx(String msg) {
        // Opens today's file on the first write; a failure is only logged, and the null check
        // below then reports the line that was dropped.
        if (sBufferOuter == null || sLogFile == null) {
            try {
                initFileLoggerEx();
            } catch (IOException e) {
                w(e);
            }
        }
        // sLogFile is named after the day it was opened, so a name mismatch means the date has
        // changed and the stream must move to a new file.
        if (!(formatTime(System.currentTimeMillis()) + ".log").equals(sLogFile
                .getName())) {
            // Cached bytes are first written to the old day's file so they are not lost when the
            // streams are replaced.
            if (LOG_FILE_CACHE && sCacheOuter.size() > 0) {
                try {
                    sCacheOuter.writeTo(sFileOuter);
                } catch (IOException e) {
                    w(e);
                }
            }
            try {
                sBufferOuter.close();
            } catch (IOException e) {
                w(e);
            }
            try {
                initFileLoggerEx();
            } catch (IOException e) {
                w(e);
            }
        }
        if (sBufferOuter != null) {
            try {
                // getBytes encodes with the platform default charset.
                sBufferOuter.write(msg.getBytes());
                if (!msg.endsWith("\n")) {
                    sBufferOuter.write('\n');
                }
                // In uncached mode this flush reaches the file stream; in cached mode it only
                // moves bytes into sCacheOuter.
                sBufferOuter.flush();
            } catch (IOException e) {
                w(e);
            }
        } else {
            w("Writer is null, Msg={" + msg + "}");
        }
        // In cached mode the file receives data only here or when the date changes: once the cache
        // exceeds 524288 bytes it is copied out and emptied.
        if (LOG_FILE_CACHE && sCacheOuter.size() > CACHE_SIZE / 2) {
            try {
                sCacheOuter.writeTo(sFileOuter);
                sCacheOuter.reset();
            } catch (IOException e) {
                w(e);
            }
        }
        // Only bytes already on disk count toward this 10485760-byte limit. Past it, the file is
        // renamed to name.log.<epoch seconds> and a new file with today's name is opened.
        if (sLogFile.length() > 10 * 1024 * 1024) {
            try {
                sFileOuter.close();
            } catch (IOException e) {
                w(e);
            }
            File bakFile = new File(sLogFile + "."
                    + (System.currentTimeMillis() / 1000));
            boolean rs = sLogFile.renameTo(bakFile);
            if (rs) {
                d("Back log file to " + bakFile.getName());
            }
            try {
                initFileLoggerEx();
            } catch (IOException e) {
                w(e);
            }
        }
    }

    private static void initFileLogger() throws IOException {
        sLogFile = getLogFile();
        sWriter = new BufferedWriter(new FileWriter(sLogFile, true));
        i("LogFile=" + sLogFile);
    }

    /**
     * Rebuilds the stream chain for today's file, using cache-backed or direct buffering according
     * to LOG_FILE_CACHE.
     */
    private static void initFileLoggerEx() throws IOException {
        sLogFile = getLogFile();
        if (LOG_FILE_CACHE) {
            sFileOuter = new FileOutputStream(sLogFile, true);
            sCacheOuter = new ByteArrayOutputStream(CACHE_SIZE);
            sBufferOuter = new BufferedOutputStream(sCacheOuter);
        } else {
            sFileOuter = new FileOutputStream(sLogFile, true);
            sBufferOuter = new BufferedOutputStream(sFileOuter);
        }
        i("LogFile=" + sLogFile);
    }

    /**
     * Application context kept from init; getLogDir dereferences it, so any file logging before
     * init throws a NullPointerException.
     */
    private static Context sContext;
    private static File sLogFile;
    private static BufferedWriter sWriter;
    /**
     * Day pattern that formatTime uses to detect a change of date; getLogFile uses the same
     * pattern, so the generated file names match.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.CHINA);
    private static SimpleDateFormat sDateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

    /**
     * Prefers a Logcat folder in external cache storage and falls back to one in internal cache;
     * returns null when neither exists or can be created.
     */
    public static File getLogDir() {
        File externalCacheDir = sContext.getExternalCacheDir();
        if (externalCacheDir != null) {
            File logDir = new File(externalCacheDir, "Logcat");
            if (logDir.exists() || logDir.mkdir()) {
                return logDir;
            }
        }
        File cacheDir = sContext.getCacheDir();
        if (cacheDir != null) {
            File logDir = new File(cacheDir, "Logcat");
            if (logDir.exists() || logDir.mkdir()) {
                return logDir;
            }
        }
        return null;
    }

    private static File getLogFile() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return new File(getLogDir(), format.format(new Date(System.currentTimeMillis()))
                + ".log");
    }

    private static String getStackTraceString(Throwable tr) {
        // A null throwable yields an empty string, which callers still log as an empty entry.
        if (tr == null) {
            return "";
        }
        // No stack trace is logged when an unknown host is anywhere in the cause chain.
        Throwable tr1 = tr;
        while (tr1 != null) {
            if (tr1 instanceof UnknownHostException) {
                return "";
            }
            tr1 = tr1.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace also prints the chained causes, so the string covers the whole cause
        // chain.
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private static String formatTime(long time) {
        return formatTime(new Date(time));
    }

    private static String formatTime(Date date) {
        return sDateFormat.format(date);
    }

}
