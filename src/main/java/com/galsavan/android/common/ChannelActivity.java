/*
 * Activity base class that brackets each lifecycle callback it overrides with the pre and post
 * hooks of ChannelActivityHelper.get(). The pre hook runs before the framework's super call and
 * the post hook after it, with the same arguments. Subclasses that override these callbacks must
 * keep calling super so the hooks still run. The helper is looked up afresh for each hook call
 * rather than held in a field.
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
public class ChannelActivity extends Activity {

    @Override
    protected void attachBaseContext(Context base) {
        // The pre hook runs before super.attachBaseContext, so the base context is not yet
        // attached to this activity when the hook is called.
        ChannelActivityHelper.get().preAttachBaseContext(this, base);
        super.attachBaseContext(base);
        ChannelActivityHelper.get().postAttachBaseContext(this, base);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ChannelActivityHelper.get().onPreActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        ChannelActivityHelper.get().onPostActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ChannelActivityHelper.get().onPreBackPressed(this);
        // super.onBackPressed can finish the activity, so the post hook may run on an activity
        // that is already finishing.
        super.onBackPressed();
        ChannelActivityHelper.get().onPostBackPressed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ChannelActivityHelper.get().onPreConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
        ChannelActivityHelper.get().onPostConfigurationChanged(this, newConfig);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ChannelActivityHelper.get().onPreCreate(this, savedInstanceState);
        // The pre hook runs before super.onCreate has set the activity up; only the post hook sees
        // the framework's creation work done.
        super.onCreate(savedInstanceState);
        ChannelActivityHelper.get().onPostCreate(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ChannelActivityHelper.get().onPreDestroy(this);
        // The post hook runs after super.onDestroy, when the framework has already torn the
        // activity down.
        super.onDestroy();
        ChannelActivityHelper.get().onPostDestroy(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hooks' boolean results are ignored; the value returned is super.onKeyDown's alone.
        ChannelActivityHelper.get().onPreKeyDown(this, keyCode, event);
        boolean ret = super.onKeyDown(keyCode, event);
        ChannelActivityHelper.get().onPostKeyDown(this, keyCode, event);
        return ret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ChannelActivityHelper.get().onPreNewIntent(this, intent);
        super.onNewIntent(intent);
        ChannelActivityHelper.get().onPostNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        ChannelActivityHelper.get().onPrePause(this);
        super.onPause();
        ChannelActivityHelper.get().onPostPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ChannelActivityHelper.get().onPreRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChannelActivityHelper.get().onPostRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        ChannelActivityHelper.get().onPreRestart(this);
        super.onRestart();
        ChannelActivityHelper.get().onPostRestart(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        ChannelActivityHelper.get().onPreRestoreInstanceState(this, savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
        // super.onRestoreInstanceState restores view state between the hooks, so only the post
        // hook sees the restored views.
        ChannelActivityHelper.get().onPostRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        ChannelActivityHelper.get().onPreResume(this);
        super.onResume();
        ChannelActivityHelper.get().onPostResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ChannelActivityHelper.get().onPreSaveInstanceState(this, outState);
        // super.onSaveInstanceState writes view state into outState between the hooks, so the post
        // hook sees those keys and the pre hook does not.
        super.onSaveInstanceState(outState);
        ChannelActivityHelper.get().onPostSaveInstanceState(this, outState);
    }

    @Override
    protected void onStart() {
        ChannelActivityHelper.get().onPreStart(this);
        super.onStart();
        ChannelActivityHelper.get().onPostStart(this);
    }

    @Override
    protected void onStop() {
        ChannelActivityHelper.get().onPreStop(this);
        super.onStop();
        ChannelActivityHelper.get().onPostStop(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ChannelActivityHelper.get().onPreWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        ChannelActivityHelper.get().onPostWindowFocusChanged(this, hasFocus);
    }
}
