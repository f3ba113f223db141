package com.mitetor.utils;

import android.util.Log;

import com.mitetor.SdkConfig;

/**
 * SDK log, written only when SdkConfig.debugEnabled is set.
 */
public class Logger2 {

    private static final Logger2 instance = new Logger2();

    private Logger2() {
    }

    public static Logger2 getInstance() {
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
