/*
 * Routes logging from static level methods (v, d, i, w, e) through one private log() to either an
 * installed Logger or android.util.Log. The Throwable overloads append the stack trace after a
 * newline and reuse the plain overload. setLogger installs the Logger, and isLoggable follows the
 * same choice as log().
 */
package com.galsavan.android.common;

import android.util.Log;

import com.galsavan.android.common.annotation.KeepIt;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Sends every log call to the installed Logger, or to android.util.Log when none is set.
 */
@KeepIt
public class LogRedirector {
    /**
     * Volatile so a Logger set on one thread is seen by others; each reader copies it into a local
     * once, so the null check and the call use the same value.
     */
    private static volatile Logger sLogger;

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        d(tag, msg + '\n' + formatThrowable(tr));
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        e(tag, msg + '\n' + formatThrowable(tr));
    }

    /**
     * The stack trace is printed into an in-memory writer and flushed before reading, so the full
     * text is returned. A null throwable throws NullPointerException here.
     */
    private static String formatThrowable(Throwable throwable) {
        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        i(tag, msg + '\n' + formatThrowable(tr));
    }

    /**
     * Without a Logger this uses Log.isLoggable, whose default threshold per tag is INFO, so
     * VERBOSE and DEBUG report false unless enabled for the tag.
     */
    public static boolean isLoggable(String tag, int level) {
        Logger logger = sLogger;
        if (logger != null) {
            return logger.isLoggable(tag, level);
        }
        return Log.isLoggable(tag, level);
    }

    private static void log(int priority, String tag, String msg) {
        Logger logger = sLogger;
        if (logger != null) {
            logger.log(priority, tag, msg);
        } else {
            Log.println(priority, tag, msg);
        }
    }

    public static void setLogger(Logger logger) {
        Util.throwIfNull(logger);
        Util.throwIfNotNull(sLogger);
        sLogger = logger;
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        v(tag, msg + '\n' + formatThrowable(tr));
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        w(tag, msg + '\n' + formatThrowable(tr));
    }

    public interface Logger {
        boolean isLoggable(String tag, int priority);
        void log(int priority, String tag, String msg);
    }
}
