package com.galsavan.android.fusion.options;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches YSDKApi through reflection, so this code loads without that library. When the class is
 * absent, each call only prints a stack trace.
 */
public class YSDKHelper {

    private static final String logTag = YSDKHelper.class.getSimpleName();

    public static void callYSDKApiHandleIntent(Intent intent) {
        Log.i(logTag, "##F II: handleIntent");

        try {
            Class YSDKApiClass = Class.forName("com.tencent.ysdk.api.YSDKApi");
            Method handleIntent = YSDKApiClass.getMethod("handleIntent", Intent.class);
            // handleIntent is static, so the receiver is null.
            handleIntent.invoke(null, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void callYSDKApiOnCreate(Activity activity) {
        Log.i(logTag, "##F II: onCreate");

        try {
            Class YSDKApiClass = Class.forName("com.tencent.ysdk.api.YSDKApi");
            Method onCreate = YSDKApiClass.getMethod("onCreate", Activity.class);
            onCreate.invoke(null, activity);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last activity accepted by isDifferentActivity. It is held statically until another instance
     * replaces it once it is finishing or destroyed.
     */
    private static Activity currentActivity = null;

    public static boolean isDifferentActivity(Activity activity) {
        // Activity does not override equals, so this is an identity test. The same instance gives
        // false; any other instance gives true while the held one is still alive, and false once
        // it is finishing or destroyed (relaunched after finishing, recreated after rotation).
        if (currentActivity != null && !currentActivity.equals(activity)
                && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
            Log.w(logTag, "##F WW: YSDK: Warning! Reduplicate activity was detected." +
                    "Activity will finish immediately.");
            return true;
        }

        currentActivity = activity;
        return false;
    }

    public static boolean isYSDK() {
        try {
            // forName never returns null; it either loads the class or throws. The lookup repeats
            // on every call.
            Class clazz = Class.forName("com.tencent.ysdk.api.YSDKApi");
            if (clazz != null) {
                Log.i(logTag, "##F II: Current is YSDK");
                return true;
            }
        } catch (ClassNotFoundException ignored) {}

        return false;
    }
}
