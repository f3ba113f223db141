/*
 * Declares the application-level hooks a listener class implements; Android calls
 * attachBaseContext before onCreate in an application's lifecycle.
 */
package com.galsavan.android.fusion.open.iface;

import android.content.Context;
import android.content.res.Configuration;

import com.galsavan.android.common.annotation.KeepIt;

/**
 * Application callbacks for the classes named in the fusion_application_proxy and
 * fusion_game_application meta-data.
 */
@KeepIt
public interface IApplicationListener {
    void attachBaseContext(Context base);

    void onCreate();

    void onConfigurationChanged(Configuration config);

    void onTerminate();
}
