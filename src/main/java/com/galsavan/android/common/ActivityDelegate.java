package com.galsavan.android.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galsavan.android.common.annotation.KeepIt;

@KeepIt
public class ActivityDelegate {

    protected native void nativePreAttachBaseContext(Context context, Context base);
    protected native void nativePostAttachBaseContext(Context context, Context base);

    protected native void nativeOnPreActivityResult(Context context, int requestCode, int resultCode, Intent data);
    protected native void nativeOnPostActivityResult(Context context, int requestCode, int resultCode, Intent data);

    protected native void nativeOnPreBackPressed(Context context);
    protected native void nativeOnPostBackPressed(Context context);

    protected native void nativeOnPreConfigurationChanged(Context context, Configuration newConfig);
    protected native void nativeOnPostConfigurationChanged(Context context, Configuration newConfig);

    protected native void nativeOnPreCreate(Context context, Bundle savedInstanceState);
    protected native void nativeOnPostCreate(Context context, Bundle savedInstanceState);

    protected native void nativeOnPreDestroy(Context context);
    protected native void nativeOnPostDestroy(Context context);

    protected native boolean nativeOnPreKeyDown(Context context, int keyCode, KeyEvent event);
    protected native boolean nativeOnPostKeyDown(Context context, int keyCode, KeyEvent event);

    protected native void nativeOnPreNewIntent(Context context, Intent intent);
    protected native void nativeOnPostNewIntent(Context context, Intent intent);

    protected native void nativeOnPrePause(Context context);
    protected native void nativeOnPostPause(Context context);

    protected native void nativeOnPreRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults);
    protected native void nativeOnPostRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults);

    protected native void nativeOnPreRestart(Context context);
    protected native void nativeOnPostRestart(Context context);

    protected native void nativeOnPreRestoreInstanceState(Context context, Bundle savedInstanceState);
    protected native void nativeOnPostRestoreInstanceState(Context context, Bundle savedInstanceState);

    protected native void nativeOnPreResume(Context context);
    protected native void nativeOnPostResume(Context context);

    protected native void nativeOnPreSaveInstanceState(Context context, Bundle outState);
    protected native void nativeOnPostSaveInstanceState(Context context, Bundle outState);

    protected native void nativeOnPreStart(Context context);
    protected native void nativeOnPostStart(Context context);

    protected native void nativeOnPreStop(Context context);
    protected native void nativeOnPostStop(Context context);

    protected native void nativeOnPreWindowFocusChanged(Context context, boolean hasFocus);
    protected native void nativeOnPostWindowFocusChanged(Context context, boolean hasFocus);
}
