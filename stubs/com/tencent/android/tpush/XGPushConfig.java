// Stand-in for Tencent XG push's com.tencent.android.tpush.XGPushConfig: keeps the settings the app
// gives it (no push service exists here).
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    private static volatile boolean debug;
    private static volatile long accessId;
    private static volatile String accessKey;

    public static void enableDebug(Context context, boolean on) {
        debug = on;
    }

    public static boolean setAccessId(Context context, long id) {
        if (id <= 0) {
            return false;
        }
        accessId = id;
        return true;
    }

    public static boolean setAccessKey(Context context, String key) {
        if (key == null || key.length() == 0) {
            return false;
        }
        accessKey = key;
        return true;
    }

    static boolean isDebug() {
        return debug;
    }

    public static long getAccessId(Context context) {
        return accessId;
    }

    public static String getAccessKey(Context context) {
        return accessKey;
    }
}
