/*
 * Logs under the fixed tag "fusion" through LogRedirector, with plain, format-args and Throwable
 * overloads for each level. Each plain or Throwable method checks isLoggable first; the
 * format-args overloads build the message with String.format before delegating, so formatting is
 * done even when the message is then dropped. WARN and ERROR always pass the check.
 */
package com.galsavan.android.common;

import android.util.Log;

import com.galsavan.android.common.annotation.KeepIt;

import java.util.Locale;

@KeepIt
public class LogUtil {
    private static final String TAG = "fusion";

    public static void v(String msg) {
        if (isLoggable(Log.VERBOSE)) {
            LogRedirector.v(TAG, msg);
        }
    }

    public static void v(String msg, Object... args) {
        v(format(msg, args));
    }

    public static void v(Throwable tr, String msg) {
        if (isLoggable(Log.VERBOSE)) {
            LogRedirector.v(TAG, msg, tr);
        }
    }

    public static void v(Throwable tr, String msg, Object... args) {
        v(tr, format(msg, args));
    }

    public static void d(String msg) {
        if (isLoggable(Log.DEBUG)) {
            LogRedirector.d(TAG, msg);
        }
    }

    public static void d(String msg, Object... args) {
        d(format(msg, args));
    }

    public static void d(Throwable tr, String msg) {
        if (isLoggable(Log.DEBUG)) {
            LogRedirector.d(TAG, msg, tr);
        }
    }

    public static void d(Throwable tr, String msg, Object... args) {
        d(tr, format(msg, args));
    }

    public static void i(String msg) {
        if (isLoggable(Log.INFO)) {
            LogRedirector.i(TAG, msg);
        }
    }

    public static void i(String msg, Object... args) {
        i(format(msg, args));
    }

    public static void i(Throwable tr, String msg) {
        if (isLoggable(Log.INFO)) {
            LogRedirector.i(TAG, msg, tr);
        }
    }

    public static void i(Throwable tr, String msg, Object... args) {
        i(tr, format(msg, args));
    }

    /**
     * WARN and ERROR are always allowed; any other level asks LogRedirector, so with no Logger
     * installed DEBUG and VERBOSE are normally dropped unless enabled for the tag.
     */
    public static boolean isLoggable(int level) {
        switch (level) {
        case Log.WARN:
        case Log.ERROR:
            return true;
        default:
            return LogRedirector.isLoggable(TAG, level);
        }
    }

    public static void w(String msg) {
        if (isLoggable(Log.WARN)) {
            LogRedirector.w(TAG, msg);
        }
    }

    public static void w(String msg, Object... args) {
        w(format(msg, args));
    }

    public static void w(Throwable tr, String msg) {
        if (isLoggable(Log.WARN)) {
            LogRedirector.w(TAG, msg, tr);
        }
    }

    public static void w(Throwable tr, String msg, Object... args) {
        w(tr, format(msg, args));
    }

    public static void e(String msg) {
        if (isLoggable(Log.ERROR)) {
            LogRedirector.e(TAG, msg);
        }
    }

    public static void e(String msg, Object... args) {
        e(format(msg, args));
    }

    public static void e(Throwable tr, String msg) {
        if (isLoggable(Log.ERROR)) {
            LogRedirector.e(TAG, msg, tr);
        }
    }

    public static void e(Throwable tr, String msg, Object... args) {
        e(tr, format(msg, args));
    }

    /**
     * Locale.US keeps number formatting fixed regardless of device locale, e.g. "%.1f" with 1.5
     * gives "1.5", never "1,5". Arguments that do not match the pattern make String.format throw.
     */
    private static String format(String msg, Object... args) {
        return String.format(Locale.US, msg, args);
    }
}
