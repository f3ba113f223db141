/*
 * Application lifecycle hook that returns false from all four handlers; attachBaseContext logs and
 * hands a non-null application to MainProcessChecker.print, and onCreate marks FusionSDK as
 * onCreate-compatible.
 */
package com.galsavan.android.fusion.platform;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.galsavan.android.common.IApplicationInterceptor;
import com.galsavan.android.common.MainProcessChecker;
import com.galsavan.android.fusion.FusionSDK;

public class ApplicationInterceptor implements IApplicationInterceptor {
    private static final String logTag = ApplicationInterceptor.class.getSimpleName();

    @Override
    public boolean handleOnConfigurationChanged(Application application, Configuration newConfig) {
        return false;
    }

    @Override
    public boolean handleAttachBaseContext(Application application, Context base) {
        Log.i(logTag, "# >>> [P] attachBaseContext");

        // A null application is logged as a warning and not passed to MainProcessChecker.
        if (null == application) {
            Log.w(logTag, "# >>> [P] attachBaseContext:application is null");
        } else {
            MainProcessChecker.print(application);
        }

        return false;
    }

    @Override
    public boolean handleOnCreate(Application application) {
        // Set on each application onCreate; nothing here clears it again.
        FusionSDK.getInstance().setOnCreateCompatible(true);

        return false;
    }

    @Override
    public boolean handleOnTerminate(Application application) {
        return false;
    }
}
