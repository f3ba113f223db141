// Stand-in for the Samsung Galaxy Store IAP SDK helper: checks that the Galaxy Store app is on the
// device, enabled and properly installed, and the dialogs that tell the user otherwise.
package com.mitetor.samsungpay.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class SamsungPayChecker {

    private static final String STORE_PACKAGE = "com.sec.android.app.samsungapps";

    public static boolean isStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isStoreEnabled(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(STORE_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The store counts as properly installed only when it is installed with a signature. */
    @SuppressWarnings("deprecation")
    public static boolean isValidInstallation(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(STORE_PACKAGE, PackageManager.GET_SIGNATURES);
            return info.signatures != null && info.signatures.length > 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @param finishActivity finish the activity after OK
     * @param onOk           run on OK, may be null
     * @param cancelable     the dialog can be dismissed with back
     */
    public static void showDialog(final Activity activity, String title, String message, final boolean finishActivity,
                                  final Runnable onOk, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (onOk != null) {
                        onOk.run();
                    }
                    if (finishActivity) {
                        activity.finish();
                    }
                })
                .show();
    }

    /** Opens the store app's page in whatever app store the device has. */
    public static void installStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + STORE_PACKAGE));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
