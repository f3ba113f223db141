/*
 * Supplies lifecycle hooks for an activity. Every callback has an empty pre hook and an empty post
 * hook that subclasses override. A dispatcher with the callback's own name runs the pre hook and
 * then the post hook with the same arguments. The hooks take the Activity, while a parallel set of
 * native pre and post methods takes a plain Context. Those are bound to a native library, which
 * must be loaded before any of them is called, or the call throws UnsatisfiedLinkError. Key-down
 * hooks have no dispatcher here and return a boolean.
 */
package com.galsavan.android.common;

import android.app.Activity;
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

    /* Hooks run before and after each activity callback; subclasses override the ones they need. */

    public void preAttachBaseContext(Activity activity, Context newBase) {
    }

    public void postAttachBaseContext(Activity activity, Context newBase) {
    }

    /**
     * Result hooks get the same requestCode, resultCode and data as the callback. data can be null
     * when the launched activity sets no result, so overrides must check it.
     */
    public void onPreActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onPostActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onPreBackPressed(Activity activity) {
    }

    public void onPostBackPressed(Activity activity) {
    }

    public void onPreConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onPostConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    /**
     * savedInstanceState is null on first creation and non-null only when the activity is
     * recreated from saved state, so overrides must handle both.
     */
    public void onPreCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onPostCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onPreDestroy(Activity activity) {
    }

    public void onPostDestroy(Activity activity) {
    }

    /**
     * Both key hooks return false unless overridden. No dispatcher in this class calls them, so
     * the result matters only to a direct caller.
     */
    public boolean onPreKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onPostKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    public void onPreNewIntent(Activity activity, Intent intent) {
    }

    public void onPostNewIntent(Activity activity, Intent intent) {
    }

    public void onPrePause(Activity activity) {
    }

    public void onPostPause(Activity activity) {
    }

    /**
     * The permission arrays are passed exactly as received; an empty grantResults means the
     * request was interrupted before the user answered.
     */
    public void onPreRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onPostRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onPreRestart(Activity activity) {
    }

    public void onPostRestart(Activity activity) {
    }

    public void onPreRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    public void onPostRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    public void onPreResume(Activity activity) {
    }

    public void onPostResume(Activity activity) {
    }

    /**
     * outState is the bundle that will be saved, so a pre or post override can add its own keys to
     * it.
     */
    public void onPreSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onPostSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onPreStart(Activity activity) {
    }

    public void onPostStart(Activity activity) {
    }

    public void onPreStop(Activity activity) {
    }

    public void onPostStop(Activity activity) {
    }

    public void onPreWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onPostWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    /* Activity callbacks as FusionSDK forwards them: the pre hook, then the post hook. */

    public void attachBaseContext(Activity activity, Context newBase) {
        // Nothing runs between the two hooks here, and any Activity super call is left to the
        // caller; pre always runs before post.
        preAttachBaseContext(activity, newBase);
        postAttachBaseContext(activity, newBase);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Both hooks see the same data intent, so changes the pre hook makes to it reach the post
        // hook.
        onPreActivityResult(activity, requestCode, resultCode, data);
        onPostActivityResult(activity, requestCode, resultCode, data);
    }

    public void onBackPressed(Activity activity) {
        onPreBackPressed(activity);
        onPostBackPressed(activity);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        onPreConfigurationChanged(activity, newConfig);
        onPostConfigurationChanged(activity, newConfig);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Pre and post get the same Bundle reference, so a key the pre hook puts is visible to the
        // post hook.
        onPreCreate(activity, savedInstanceState);
        onPostCreate(activity, savedInstanceState);
    }

    public void onDestroy(Activity activity) {
        // An exception thrown by the pre hook skips the post hook, as in every dispatcher here.
        onPreDestroy(activity);
        onPostDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        onPreNewIntent(activity, intent);
        onPostNewIntent(activity, intent);
    }

    public void onPause(Activity activity) {
        onPrePause(activity);
        onPostPause(activity);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The same arrays reach both hooks, so an element the pre hook changes is what the post
        // hook reads.
        onPreRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        onPostRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onRestart(Activity activity) {
        onPreRestart(activity);
        onPostRestart(activity);
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        onPreRestoreInstanceState(activity, savedInstanceState);
        onPostRestoreInstanceState(activity, savedInstanceState);
    }

    public void onResume(Activity activity) {
        onPreResume(activity);
        onPostResume(activity);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        // Keys the pre hook writes to outState are already present when the post hook runs.
        onPreSaveInstanceState(activity, outState);
        onPostSaveInstanceState(activity, outState);
    }

    public void onStart(Activity activity) {
        onPreStart(activity);
        onPostStart(activity);
    }

    public void onStop(Activity activity) {
        onPreStop(activity);
        onPostStop(activity);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        onPreWindowFocusChanged(activity, hasFocus);
        onPostWindowFocusChanged(activity, hasFocus);
    }
}
