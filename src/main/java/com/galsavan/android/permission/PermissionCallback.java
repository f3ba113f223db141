/*
 * Callback contract for one permission check, with the granted and denied permissions passed as
 * varargs arrays.
 */
package com.galsavan.android.permission;

/**
 * Results of a permission check: onGranted and onDenied report the permissions, onCheckFinished
 * always comes last.
 */
public interface PermissionCallback {
    void onCheckFinished();

    void onGranted(String... permissions);

    void onDenied(String... permissions);
}
