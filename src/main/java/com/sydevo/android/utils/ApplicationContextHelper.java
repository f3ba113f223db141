package com.sydevo.android.utils;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the process's application and its context, set by FusionSDK.onAppCreate.
 */
public class ApplicationContextHelper {
    private static volatile Context applicationContext;
    private static volatile Application application;

    public static void initApplicationContext(Context context) {
        applicationContext = context;
    }

    public static void initApplication(Application app) {
        application = app;
    }

    /**
     * null until initApplication has run.
     */
    public static Application application() {
        return application;
    }

    public static Context applicationContext() {
        return applicationContext;
    }
}
