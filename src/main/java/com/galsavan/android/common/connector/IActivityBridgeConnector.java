/*
 * Declares a Pre and a Post hook for each activity lifecycle and event callback, from
 * attachBaseContext through creation, restart, start, resume, pause, stop and destroy to instance
 * state, focus, configuration, new intents, activity and permission results, back presses and
 * key-down events. Every hook receives the activity as a plain Context followed by the same
 * arguments that the wrapped callback takes. An implementer can therefore act on either side of
 * each step without subclassing the activity.
 */
package com.galsavan.android.common.connector;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galsavan.android.common.annotation.KeepIt;

@KeepIt
public interface IActivityBridgeConnector {
    /**
     * Both attach hooks receive two contexts: the activity and the base context passed alongside
     * it.
     */
    void preAttachBaseContext(Context activity, Context baseContext);

    void postAttachBaseContext(Context activity, Context baseContext);

    void onPreCreate(Context activity, Bundle savedInstanceState);

    void onPostCreate(Context activity, Bundle savedInstanceState);

    void onPreRestart(Context activity);

    void onPostRestart(Context activity);

    void onPreStart(Context activity);

    void onPostStart(Context activity);

    void onPreResume(Context activity);

    void onPostResume(Context activity);

    void onPrePause(Context activity);

    void onPostPause(Context activity);

    void onPreStop(Context activity);

    void onPostStop(Context activity);

    void onPreDestroy(Context activity);

    void onPostDestroy(Context activity);

    void onPreSaveInstanceState(Context activity, Bundle outState);

    void onPostSaveInstanceState(Context activity, Bundle outState);

    void onPreRestoreInstanceState(Context activity, Bundle savedInstanceState);

    void onPostRestoreInstanceState(Context activity, Bundle savedInstanceState);

    void onPreWindowFocusChanged(Context activity, boolean hasFocus);

    void onPostWindowFocusChanged(Context activity, boolean hasFocus);

    void onPreConfigurationChanged(Context activity, Configuration newConfig);

    void onPostConfigurationChanged(Context activity, Configuration newConfig);

    void onPreNewIntent(Context activity, Intent newIntent);

    void onPostNewIntent(Context activity, Intent newIntent);

    void onPreActivityResult(Context activity, int requestCode, int resultCode, Intent data);

    void onPostActivityResult(Context activity, int requestCode, int resultCode, Intent data);

    void onPreRequestPermissionsResult(Context activity, int requestCode, String[] permissions, int[] grantResults);

    void onPostRequestPermissionsResult(Context activity, int requestCode, String[] permissions, int[] grantResults);

    void onPreBackPressed(Context activity);

    void onPostBackPressed(Context activity);

    /**
     * The key-down pair are the only hooks that return a value; what true means is left to
     * whichever caller invokes them.
     */
    boolean onPreKeyDown(Context activity, int keyCode, KeyEvent event);

    boolean onPostKeyDown(Context activity, int keyCode, KeyEvent event);
}
