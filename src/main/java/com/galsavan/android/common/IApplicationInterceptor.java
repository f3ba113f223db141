/*
 * Lets a platform layer act on four Application lifecycle points: attaching the base context,
 * configuration changes, creation and termination. Each call receives the Application itself.
 */
package com.galsavan.android.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application hooks of a platform; each returns true when it handled the call.
 */
public interface IApplicationInterceptor {
    boolean handleAttachBaseContext(Application application, Context base);

    boolean handleOnConfigurationChanged(Application application, Configuration newConfig);

    boolean handleOnCreate(Application application);

    boolean handleOnTerminate(Application application);
}
