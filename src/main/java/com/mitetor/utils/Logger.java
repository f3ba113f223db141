/*
 * A single eager instance wraps android.util.Log, and each call checks the flag, so changing
 * SdkConfig.debugEnabled at runtime takes effect on the next message.
 */
package com.mitetor.utils;

import android.util.Log;

import com.mitetor.SdkConfig;

/**
 * SDK log, written only when SdkConfig.debugEnabled is set.
 */
public class Logger {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final Logger instance = new Logger();

    private Logger() {
    }

    public static Logger getInstance() {
        return instance;
    }

    public void log(String tag, String msg) {
        if (SdkConfig.debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public void info(String tag, String msg) {
        if (SdkConfig.debugEnabled) {
            Log.i(tag, msg);
        }
    }

    public void warn(String tag, String msg) {
        if (SdkConfig.debugEnabled) {
            Log.w(tag, msg);
        }
    }
}
