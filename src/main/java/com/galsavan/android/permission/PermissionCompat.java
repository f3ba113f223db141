/*
 * Offers static helpers for checking and requesting runtime permissions. Each helper first calls a
 * support-library compat class through reflection, and falls back to the framework API, guarded by
 * SDK_INT, when that class or method is missing or the call throws. hasSelfPermissions first skips
 * permissions that the minimum-SDK table marks as unsupported on this device. It then asks
 * hasPermission, which uses an app-op check on Xiaomi devices from M onward and a plain
 * self-permission check everywhere else. The only shared state is the static table, which is
 * filled once and only read afterwards.
 */
package com.galsavan.android.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.galsavan.android.common.annotation.KeepIt;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class provide some compat methods under android layer.
 */
public final class PermissionCompat {
    private static final String TAG = PermissionCompat.class.getSimpleName();

    /**
     * Maps a permission to the lowest API level at which it is checked; permissions not listed
     * here are treated as supported on every level.
     */
    private static final ConcurrentHashMap<String, Integer>
            minSdkByPermission = new ConcurrentHashMap<String, Integer>(8);
    static {
        minSdkByPermission.put(Manifest.permission.ADD_VOICEMAIL, Build.VERSION_CODES.ICE_CREAM_SANDWICH);
        minSdkByPermission.put(Manifest.permission.BODY_SENSORS, Build.VERSION_CODES.KITKAT_WATCH);
        minSdkByPermission.put(Manifest.permission.READ_CALL_LOG, Build.VERSION_CODES.JELLY_BEAN);
        minSdkByPermission.put(Manifest.permission.READ_EXTERNAL_STORAGE, Build.VERSION_CODES.JELLY_BEAN);
        minSdkByPermission.put(Manifest.permission.USE_SIP, Build.VERSION_CODES.GINGERBREAD);
        minSdkByPermission.put(Manifest.permission.WRITE_CALL_LOG, Build.VERSION_CODES.JELLY_BEAN);
        minSdkByPermission.put(Manifest.permission.SYSTEM_ALERT_WINDOW, Build.VERSION_CODES.M);
        minSdkByPermission.put(Manifest.permission.WRITE_SETTINGS, Build.VERSION_CODES.M);
    }

    @KeepIt
    private PermissionCompat() {
    }

    /**
     * Returns null when the support class is missing before M, or when the lookup finds no op for
     * the permission.
     */
    public static String permissionToAppOp(String permission) {
        String op = null;
        try {
            Class<?> AppOpsManagerCompatClz = Class.forName("android.support.v4.app.AppOpsManagerCompat");
            Method method = AppOpsManagerCompatClz.getMethod("permissionToOp",
                    String.class);
            op = (String) method.invoke(null, permission);
        } catch (ClassNotFoundException | NoSuchMethodException |
                IllegalAccessException | InvocationTargetException ex) {
            Log.w(TAG, "##F WW: AppOpsManagerCompat.permissionToOp failed! try permissionToOp");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                op = AppOpsManager.permissionToOp(permission);
            }
        }
        return op;
    }

    /**
     * Any RuntimeException from the self-permission check is treated as a denial rather than
     * passed to the caller.
     */
    private static boolean hasPermission(Context context, String permission) {
        boolean result = true;
        // On M and later, Xiaomi devices need both the app-op mode and the runtime grant to pass,
        // so they take the stricter app-op path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            result = isAppOpAllowed(context, permission);
        } else {
            try {
                if (PermissionCompat.checkSelfPermissionWrapper(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                }
            } catch (RuntimeException ignored) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Notes the op for this app's own uid and package, and requires both MODE_ALLOWED and
     * PERMISSION_GRANTED.
     */
    private static boolean isAppOpAllowed(Context context, String permission) {
        boolean isAllowed = true;
        try {
            String op = PermissionCompat.permissionToAppOp(permission);
            // A permission with no app op counts as allowed, so the method returns true without
            // any runtime check.
            if (op != null) {
                int opMode = PermissionCompat.noteOpWrapper(context, op,
                        android.os.Process.myUid(), context.getPackageName());
                int grantResult = PermissionCompat.checkSelfPermissionWrapper(context, permission);
                if (opMode != AppOpsManager.MODE_ALLOWED
                        || grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllowed = false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isAllowed = false;
        }
        return isAllowed;
    }

    /**
     * For example, SYSTEM_ALERT_WINDOW maps to M (23); on API 22 the check 22 >= 23 fails, so the
     * caller skips it.
     */
    private static boolean isSdkSupported(String permission) {
        Integer minSdk = minSdkByPermission.get(permission);
        return minSdk == null || Build.VERSION.SDK_INT >= minSdk;
    }

    /**
     * Catches RuntimeException as well, so a failed cast or unboxing of the reflected result also
     * reaches the fallback.
     */
    @KeepIt
    public static int checkSelfPermissionWrapper(Context context, String permission) {
        try {
            Class<?> PermissionCheckerClz = Class.forName("android.support.v4.content.PermissionChecker");
            Method method = PermissionCheckerClz.getMethod("checkSelfPermission",
                    Context.class, String.class);
            return (Integer) method.invoke(null, context, permission);
        } catch (ClassNotFoundException cnfEx) {
            Log.e(TAG, "##F EE: ClassNotFoundException <PermissionChecker>");
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                | RuntimeException ignored) {
            // Fall back to the framework check below
        }
        Log.w(TAG, "##F WW: PermissionChecker.checkSelfPermission failed! try checkSelfPermission");
        // Before M there is no runtime grant to query, so the permission is reported as granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? context.checkSelfPermission(permission) : PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true if system framework include checkSelfPermission method
     */
    @KeepIt
    public static boolean hasCheckSelfPermission() {
        boolean result = true;
        try {
            Class<?> PermissionCheckerClz = Class.forName("android.support.v4.content.PermissionChecker");
            Method method = PermissionCheckerClz.getMethod("checkSelfPermission",
                    Context.class, String.class);
            if (method == null) {
                result = false;
            }
        } catch (NoSuchMethodException | ClassNotFoundException | RuntimeException ignored) {
            // Treat as not supported
            result = false;
        }

        // The framework has its own checkSelfPermission from M onward, so a missing support class
        // still counts as supported there.
        if (!result && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = true;
        }
        return result;
    }

    /**
     * Returns true for an empty array, and also when every listed permission is skipped as
     * unsupported on this SDK. It stops at the first permission that is not held.
     */
    @KeepIt
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        boolean result = true;
        for (String permission : permissions) {
            if (isSdkSupported(permission)) {
                if (!hasPermission(context, permission)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    @KeepIt
    public static int noteOpWrapper(Context context, String op, int uid, String packageName) {
        int result;
        try {
            Class<?> AppOpsManagerCompatClz = Class.forName("android.support.v4.app.AppOpsManagerCompat");
            Method method = AppOpsManagerCompatClz.getMethod("noteOp",
                    Context.class, String.class, int.class, String.class);
            result = (Integer) method.invoke(null, context, op, uid, packageName);
        } catch (ClassNotFoundException | NoSuchMethodException |
                IllegalAccessException | InvocationTargetException ex) {
            Log.w(TAG, "##F WW: AppOpsManagerCompat.noteOp failed! try noteOp");
            // AppOpsManager exists only from KITKAT; below that the op is reported as
            // MODE_IGNORED, which isAppOpAllowed treats as not allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager appOpsManager = (AppOpsManager)
                        context.getSystemService(Context.APP_OPS_SERVICE); // APP_OPS_SERVICE
                result = appOpsManager.noteOp(op, uid, packageName);
            } else {
                result = AppOpsManager.MODE_IGNORED;
            }
        }
        return result;
    }

    /*
     * Android6.0 permission relative compat implement
     */
    @KeepIt
    public static void requestPermissionsWrapper(Activity activity,
                                                 String[] permissions, int requestCode) {
        try {
            Class<?> activityCompatClz = Class.forName("android.support.v4.app.ActivityCompat");
            Method method = activityCompatClz.getMethod("requestPermissions", Activity.class,
                    String[].class, int.class);
            method.invoke(null, activity, permissions, requestCode);
        } catch (ClassNotFoundException | NoSuchMethodException |
                IllegalAccessException | InvocationTargetException ex) {
            Log.w(TAG, "##F WW: ActivityCompat.requestPermissions failed! try requestPermissions");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(permissions, requestCode);
            }
        }
    }

    /**
     * Returns true as soon as any one permission needs a rationale, and false for an empty array.
     */
    @KeepIt
    public static boolean shouldShowRequestPermissionRationale(Activity activity,
                                                        String... permissions) {
        boolean result = false;
        for (String permission : permissions) {
            boolean rationale = shouldShowRequestPermissionRationaleWrapper(activity, permission);
            if (rationale) {
                result = true;
                break;
            }
        }
        return result;
    }

    @KeepIt
    public static boolean shouldShowRequestPermissionRationaleWrapper(Activity activity,
                                                                      String permission) {
        boolean result;
        try {
            Class<?> activityCompatClz = Class.forName("android.support.v4.app.ActivityCompat");
            Method method = activityCompatClz.getMethod("shouldShowRequestPermissionRationale",
                    Activity.class, String.class);
            result = (Boolean) method.invoke(null, activity, permission);
        } catch (ClassNotFoundException | NoSuchMethodException |
                IllegalAccessException | InvocationTargetException ex) {
            Log.w(TAG, "##F WW: ActivityCompat.shouldShowRequestPermissionRationale failed!" +
                    " try shouldShowRequestPermissionRationale");
            // Before M without the support class, no rationale is ever reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = activity.shouldShowRequestPermissionRationale(permission);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * For example, {PERMISSION_GRANTED, PERMISSION_DENIED}, that is {0, -1}, returns false at the
     * second entry.
     */
    @KeepIt
    public static boolean verifyPermissions(int... grantResults) {
        // At least one result must be checked.
        if (grantResults.length == 0) {
            return false;
        }
        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
