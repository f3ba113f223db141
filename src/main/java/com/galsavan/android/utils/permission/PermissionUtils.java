/*
 * Runs a static, single-request flow. checkPermissions finds which NECESSARY_PERMISSIONS are
 * missing, stores the listener and that array in static fields, and lets the listener decide
 * through a Chain when the system request starts. The activity must forward its permission results
 * to onRequestPermissionsResult, which matches the request code, clears the stored state, sorts
 * each asked permission into granted or denied, and reports them. Only one request is tracked at a
 * time: a second check before the result arrives replaces the stored listener.
 */
package com.galsavan.android.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galsavan.android.permission.PermissionCompat;
import com.galsavan.android.permission.chain.Chain;
import com.galsavan.android.utils.permission.listener.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the permissions the SDK needs and asks for the missing ones. The listener always ends with
 * complete, whether or not the user granted them.
 */
public class PermissionUtils {

    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * Marks the results that belong to this request; onRequestPermissionsResult ignores any other
     * code.
     */
    private static final int REQUEST_CODE = 0x4653;

    /**
     * Needed for the device ids (DeviceInfo).
     */
    private static final String[] NECESSARY_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    private static PermissionListener pendingListener;

    private static String[] pendingPermissions;

    public static boolean hasCheckSelfPermission() {
        return PermissionCompat.hasCheckSelfPermission();
    }

    /**
     * With every permission granted, the listener finishes before this returns. Otherwise the
     * missing ones are requested and the result comes through onRequestPermissionsResult.
     */
    public static void checkPermissions(final Activity activity, PermissionListener listener) {
        List<String> missing = new ArrayList<String>();
        for (String permission : NECESSARY_PERMISSIONS) {
            if (!PermissionCompat.hasSelfPermissions(activity, permission)) {
                missing.add(permission);
            }
        }

        if (missing.isEmpty()) {
            // The whole list is reported as granted here, in a single call.
            listener.granted(NECESSARY_PERMISSIONS);
            listener.complete();
            return;
        }

        final String[] permissions = missing.toArray(new String[missing.size()]);
        pendingListener = listener;
        pendingPermissions = permissions;

        Log.i(TAG, "##F II: request permissions: " + missing);
        listener.request(activity, new Chain() {
            @Override
            public void proceed() {
                // Runs only when the handler calls proceed; if it never does, no request is made
                // and the listener never reaches complete.
                PermissionCompat.requestPermissionsWrapper(activity, permissions, REQUEST_CODE);
            }
        });
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingListener == null) {
            return;
        }

        PermissionListener listener = pendingListener;
        String[] permissions = pendingPermissions;
        // Cleared before reporting, so a repeated or late result with the same code is ignored.
        pendingListener = null;
        pendingPermissions = null;

        // An interrupted request delivers no results; then every asked permission counts as denied.
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int index = 0; index < permissions.length; ++index) {
            // Results are matched to the stored permissions by index; for example, two permissions
            // asked with grantResults {GRANTED} makes the first granted and the second denied.
            if (index < grantResults.length && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[index]);
            } else {
                denied.add(permissions[index]);
            }
        }

        if (!granted.isEmpty()) {
            listener.granted(granted.toArray(new String[granted.size()]));
        }
        if (!denied.isEmpty()) {
            listener.denied(denied.toArray(new String[denied.size()]));
        }
        listener.complete();
    }
}
