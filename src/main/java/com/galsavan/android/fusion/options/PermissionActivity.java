/*
 * Base activity whose onCreate calls the subclass's initView, which is expected to start the check
 * through doCheckPermissions. The check ends in the subclass's checkPermissionsFinished: directly
 * below KitKat or when PermissionUtils reports no self-permission check, otherwise from the
 * PermissionUtils listener's onCheckFinished. Runtime permission results are forwarded to
 * PermissionUtils, and the navigation buttons are hidden again on resume and whenever the window
 * gains focus.
 */
package com.galsavan.android.fusion.options;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.permission.PermissionCallback;
import com.galsavan.android.utils.HideVirtualButtonUtil;
import com.galsavan.android.utils.permission.PermissionUtils;
import com.galsavan.android.utils.permission.listener.PermissionListener;

import java.util.Arrays;

public abstract class PermissionActivity extends Activity {

    private static final String logTag = PermissionActivity.class.getSimpleName();

    /**
     * On the direct paths checkPermissionsFinished has already run, and a subclass may already
     * have called finish, before the log after checkPermissions is written.
     */
    @KeepIt
    protected void doCheckPermissions() {
        checkPermissions(this);

        Log.i(logTag, "##F II: checkPermissions After");
    }

    @KeepIt
    protected abstract void checkPermissionsFinished();

    @KeepIt
    protected abstract void initView();

    /**
     * Last focus state from onWindowFocusChanged; it starts false, so an onResume before the first
     * focus event hides the buttons only once.
     */
    private boolean windowFocused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(logTag, "##F II: onCreate");

        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        Log.i(logTag, "##F II: onDestroy");

        super.onDestroy();
    }

    private void checkPermissions(Activity activity) {
        Log.i(logTag, "##F II: checkPermissions In");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (PermissionUtils.hasCheckSelfPermission()) {
                // Granted and denied permissions are only logged; on this path
                // checkPermissionsFinished is reached only through onCheckFinished.
                PermissionUtils.checkPermissions(activity, new PermissionListener(new PermissionCallback() {

                    @Override
                    public void onCheckFinished() {
                        Log.i(logTag, "##F II: CheckPermissions Done");

                        checkPermissionsFinished();
                    }

                    @Override
                    public void onGranted(String... permission) {
                        Log.i(logTag, "##F II: Necessary Permissions Granted: " + Arrays.toString(permission));
                    }

                    @Override
                    public void onDenied(String... permission) {
                        Log.e(logTag, "##F EE: Necessary Permissions Denied: " + Arrays.toString(permission));
                    }
                }));
            } else {
                Log.i(logTag, "##F II: don't hasCheckSelfPermission");

                checkPermissionsFinished();
            }
        } else {
            Log.i(logTag, "##F II: skip");

            checkPermissionsFinished();
        }

        Log.i(logTag, "##F II: checkPermissions Out");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results reach PermissionUtils; the permission names are
        // not passed on.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        HideVirtualButtonUtil.hide(this);

        hideNavBarIfFocused();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(logTag, "##F II: onWindowFocusChanged() hasFocus=" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Focus is stored before hiding so hideNavBarIfFocused sees the new value; hiding happens
        // on gaining focus, not on losing it.
        windowFocused = hasFocus;
        hideNavBarIfFocused();
    }

    private void hideNavBarIfFocused() {
        if(windowFocused) {
            HideVirtualButtonUtil.hide(this);
        }
    }
}
