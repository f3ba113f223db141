/*
 * Decides whether the calling process is the app's main process by finding the current pid among
 * ActivityManager's running processes and comparing that process name with the package name.
 * Failures during the lookup are swallowed and leave the name empty, so the check then reports
 * false. print logs the package and process names from the context's ApplicationInfo, or a note
 * when none is available.
 */
package com.galsavan.android.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.galsavan.android.common.annotation.KeepIt;

@KeepIt
public class MainProcessChecker {

    /* const(s) */
    private static final String TAG = MainProcessChecker.class.getSimpleName();

    /**
     * Contexts whose getApplicationInfo throws a RuntimeException yield null instead, which print
     * reports as a missing ApplicationInfo.
     */
    private static ApplicationInfo getApplicationInfo(final Context context) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getApplicationInfo();
        } catch (final RuntimeException e) {
            Log.w(TAG, "Failure while trying to obtain ApplicationInfo from Context. " +
                  "Must be running in test mode.", e);
            applicationInfo = null;
        }
        return applicationInfo;
    }

    /**
     * The loop never breaks, so the last entry with a matching pid wins. If getRunningAppProcesses
     * returns null the for-each throws, which the catch absorbs, and the empty name is returned.
     */
    private static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                processName = processInfo.pid == pid ? processInfo.processName : processName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return processName;
    }

    /**
     * Returns true if called from main process
     */
    @KeepIt
    public static boolean isMainProcess(Context context) {
        // By Android's default the main process is named after the package, while extra processes
        // carry a suffix; e.g. "com.example:push" does not equal "com.example", so this returns
        // false there.
        String processName = getCurrentProcessName(context);
        String packageName = context.getPackageName();
        return packageName.equals(processName);
    }

    @KeepIt
    public static void print(final Context context) {
        try {
            final ApplicationInfo applicationInfo = MainProcessChecker.getApplicationInfo(context);
            if (applicationInfo == null) {
                Log.i(MainProcessChecker.TAG,
                        "No ApplicationInfo available, i.e. running on a test Context.");
            } else {
                Log.i(MainProcessChecker.TAG, "# >>> [F] packageName: "
                        + applicationInfo.packageName);
                Log.i(MainProcessChecker.TAG, "# >>> [F] processName: "
                        + applicationInfo.processName);
            }
        } catch (final Exception ex) {
            Log.e(MainProcessChecker.TAG, "failure", ex);
        }
    }
}
