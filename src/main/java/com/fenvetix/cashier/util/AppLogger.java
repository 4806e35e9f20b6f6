/*
 * Writes lines to the Android log under one fixed tag. Most methods prefix each line with a
 * timestamp and the file, class, method and line of the top stack frame of a passed exception. The
 * exception serves only as a location marker. logError always logs and also prints the stack
 * trace, while the logInfo and logTrace variants log only while enabled is true.
 */
package com.fenvetix.cashier.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppLogger {

    public final String tag = "Cashier";
    private static AppLogger instance;
    public boolean enabled = true;

    /**
     * Lazy singleton, synchronized so concurrent first calls create one instance; the public
     * constructor still allows separate instances, each with its own enabled flag.
     */
    public static synchronized AppLogger getInstance() {
        if (instance == null) {
            instance = new AppLogger();
        }
        return instance;
    }

    public AppLogger() {
        super();
    }



    /**
     * Precondition: the exception needs at least one stack frame, since only elem[0] is read. The
     * result is the bracketed time, then tab-indented FileName, ClassName, MethodName and Line
     * entries, each on its own line.
     */
    private String formatStackInfo(Exception ex) {
        StackTraceElement[] elem = ex.getStackTrace();
        StackTraceElement cause = elem[0];
        String format = "[%s]\n\tFileName:%s\n\tClassName:%s\n\tMethodName:%s\n\tLine:%s\n";
        String time = new SimpleDateFormat("yyyy-MM-dd.HH:mm:ss ").format(new Date());
        return String.format(format, time, cause.getFileName(), cause.getClassName(),
                cause.getMethodName(), cause.getLineNumber());
    }


    /**
     * Any exception raised while formatting or logging is caught and printed, so logError never
     * throws to its caller.
     */
    public void logError(Exception ex) {
        try {
            Log.e(tag, formatStackInfo(ex).concat("\n\t" + ex.toString()));
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logInfo(Exception ex, String msg) {
        if (enabled)
            Log.i(tag, formatStackInfo(ex).concat(msg));
    }

    public void logInfo(Exception ex, int value) {
        if (enabled)
            Log.i(tag, formatStackInfo(ex).concat(String.valueOf(value)));
    }

    public void logInfo(Exception ex, long value) {
        if (enabled)
            Log.i(tag, formatStackInfo(ex).concat(String.valueOf(value)));
    }

    public void logInfo(Exception ex, boolean value) {
        if (enabled)
            Log.i(tag, formatStackInfo(ex).concat(String.valueOf(value)));
    }

    /**
     * The value is converted with toString, so a null value throws NullPointerException here.
     */
    public void logInfo(Exception ex, Object value) {
        if (enabled)
            Log.i(tag, formatStackInfo(ex).concat(value.toString()));
    }

    /**
     * Uses the given frame directly, with no timestamp, logging for example "Foo.bar()", or
     * "Foo.bar()->msg" with the second overload.
     */
    public void logTrace(StackTraceElement elem) {
        if (enabled) {
            Log.i(tag, elem.getClassName() + "." + elem.getMethodName() + "()");
        }
    }

    public void logTrace(StackTraceElement elem, String msg) {
        if (enabled) {
            Log.i(tag, elem.getClassName() + "." + elem.getMethodName() + "()->" + msg);
        }
    }
}
