/*
 * Application subclass that forwards every lifecycle callback to the FusionSDK singleton, passing
 * itself along. Each forward runs after the superclass call, except in onTerminate, where
 * FusionSDK is called first and the superclass runs last.
 */
package com.galsavan.android.fusion;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * The host application: it hands every application callback to FusionSDK.
 */
public class FusionApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        // super.attachBaseContext must run first: until it does, this Application has no base
        // Context, so Context calls made during the forward would fail.
        super.attachBaseContext(base);
        FusionSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FusionSDK.getInstance().onAppCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FusionSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        FusionSDK.getInstance().onLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        FusionSDK.getInstance().onTrimMemory(this, level);
    }

    @Override
    public void onTerminate() {
        FusionSDK.getInstance().onTerminate(this);
        super.onTerminate();
    }
}
