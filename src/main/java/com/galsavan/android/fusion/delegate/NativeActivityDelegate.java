/*
 * Forwards each ActivityDelegate hook to a native* counterpart of the same name, passing the
 * arguments through unchanged. The hooks cover lifecycle, activity results, permissions, new
 * intents, configuration, window focus, key presses, instance state and the back key. Each hook
 * has a pre and a post variant, and each variant maps to its own native method. The class keeps no
 * state of its own, so all behaviour lives in the native* methods it calls.
 */
package com.galsavan.android.fusion.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galsavan.android.common.ActivityDelegate;

/**
 * Every override is a single call with no null checks or branching, so a null Bundle or Intent
 * reaches the native method as given.
 */
public class NativeActivityDelegate extends ActivityDelegate {
    @Override
    public void onPreRestart(Activity activity) {
        nativeOnPreRestart(activity);
    }

    @Override
    public void onPreActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // requestCode, resultCode and data go through untouched; data may be null when Android
        // delivers a result without an Intent.
        nativeOnPreActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onPreRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        nativeOnPreRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void preAttachBaseContext(Activity activity, Context newBase) {
        // Both the activity and the context being attached are forwarded; the pre and post attach
        // calls go to separate native methods.
        nativePreAttachBaseContext(activity, newBase);
    }

    @Override
    public void onPreNewIntent(Activity activity, Intent intent) {
        nativeOnPreNewIntent(activity, intent);
    }

    @Override
    public void onPreConfigurationChanged(Activity activity, Configuration newConfig) {
        nativeOnPreConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onPreCreate(Activity activity, Bundle savedInstanceState) {
        // savedInstanceState is null on a first create and is passed on without a check.
        nativeOnPreCreate(activity, savedInstanceState);
    }

    @Override
    public void onPreWindowFocusChanged(Activity activity, boolean hasFocus) {
        nativeOnPreWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public boolean onPreKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // The boolean comes straight from nativeOnPreKeyDown; this method adds no default or
        // fallback value of its own.
        return nativeOnPreKeyDown(activity, keyCode, event);
    }

    @Override
    public void onPostRestart(Activity activity) {
        nativeOnPostRestart(activity);
    }

    @Override
    public void onPostActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        nativeOnPostActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onPostRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        nativeOnPostRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void postAttachBaseContext(Activity activity, Context newBase) {
        nativePostAttachBaseContext(activity, newBase);
    }

    @Override
    public void onPostNewIntent(Activity activity, Intent intent) {
        nativeOnPostNewIntent(activity, intent);
    }

    @Override
    public void onPostConfigurationChanged(Activity activity, Configuration newConfig) {
        nativeOnPostConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onPostCreate(Activity activity, Bundle savedInstanceState) {
        nativeOnPostCreate(activity, savedInstanceState);
    }

    @Override
    public void onPostWindowFocusChanged(Activity activity, boolean hasFocus) {
        nativeOnPostWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public boolean onPostKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Returns nativeOnPostKeyDown's result unchanged, like the pre variant.
        return nativeOnPostKeyDown(activity, keyCode, event);
    }

    @Override
    public void onPreStart(Activity activity) {
        nativeOnPreStart(activity);
    }

    @Override
    public void onPreSaveInstanceState(Activity activity, Bundle outState) {
        // outState is handed over as the same object, so anything the native call writes into it
        // lands in the Bundle the caller holds.
        nativeOnPreSaveInstanceState(activity, outState);
    }

    @Override
    public void onPostStart(Activity activity) {
        nativeOnPostStart(activity);
    }

    @Override
    public void onPostSaveInstanceState(Activity activity, Bundle outState) {
        nativeOnPostSaveInstanceState(activity, outState);
    }

    @Override
    public void onPreResume(Activity activity) {
        nativeOnPreResume(activity);
    }

    @Override
    public void onPreRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        // The restore hooks receive the Bundle as received, with no null check in either variant.
        nativeOnPreRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void onPostResume(Activity activity) {
        nativeOnPostResume(activity);
    }

    @Override
    public void onPostRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        nativeOnPostRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void onPrePause(Activity activity) {
        nativeOnPrePause(activity);
    }

    @Override
    public void onPostPause(Activity activity) {
        nativeOnPostPause(activity);
    }

    @Override
    public void onPreStop(Activity activity) {
        nativeOnPreStop(activity);
    }

    @Override
    public void onPostStop(Activity activity) {
        nativeOnPostStop(activity);
    }

    @Override
    public void onPreDestroy(Activity activity) {
        nativeOnPreDestroy(activity);
    }

    @Override
    public void onPostDestroy(Activity activity) {
        nativeOnPostDestroy(activity);
    }

    @Override
    public void onPreBackPressed(Activity activity) {
        // Back press has pre and post hooks like the lifecycle events, but unlike the key-down
        // pair neither returns a value.
        nativeOnPreBackPressed(activity);
    }

    @Override
    public void onPostBackPressed(Activity activity) {
        nativeOnPostBackPressed(activity);
    }
}
