/*
 * Full-screen activity with no visible content that runs the inherited permission check and, once
 * the check reports finished, calls FusionSDK preprocessing and closes itself.
 */
package com.galsavan.android.fusion.options;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.utils.HideVirtualButtonUtil;

public class AssistActivity extends PermissionActivity {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AssistActivity.class));
    }

    @Override
    protected void checkPermissionsFinished() {
        FusionSDK.getInstance().preprocessing();
        finish();
    }

    @Override
    protected void initView() {
        // Window feature and flags are set before any content exists, as requestWindowFeature
        // requires; checkPermissionsFinished, and so finish, may run before initView returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        HideVirtualButtonUtil.hide(this);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(0x80000000);
        }

        doCheckPermissions();
    }
}
