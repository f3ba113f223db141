/*
 * Forwards FusionSDK's application callbacks one to one to the ApplicationInterceptor singleton,
 * passing the Application along. The singleton is fetched again on every call and nothing is kept
 * here, so every instance of this class behaves the same. Any results the interceptor returns are
 * not looked at, so whether it handled a call changes nothing here.
 */
package com.galsavan.android.fusion.lifecycle;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.galsavan.android.common.ApplicationInterceptor;

/**
 * Passes FusionSDK's application callbacks on to the platform's ApplicationInterceptor.
 */
public class ApplicationDelegate {

    public void attachBaseContext(Application application, Context base) {
        ApplicationInterceptor.getInstance().handleAttachBaseContext(application, base);
    }

    public void onCreate(Application application) {
        ApplicationInterceptor.getInstance().handleOnCreate(application);
    }

    public void onConfigurationChanged(Application application, Configuration newConfig) {
        ApplicationInterceptor.getInstance().handleOnConfigurationChanged(application, newConfig);
    }

    public void onLowMemory(Application application) {
        ApplicationInterceptor.getInstance().handleOnLowMemory(application);
    }

    public void onTrimMemory(Application application, int level) {
        ApplicationInterceptor.getInstance().handleOnTrimMemory(application);
    }

    public void onTerminate(Application application) {
        ApplicationInterceptor.getInstance().handleOnTerminate(application);
    }
}
