/*
 * Bridges a host activity's lifecycle callbacks to the ULUManager singleton. The post hooks for
 * create, start, resume, pause, stop and destroy log a line and pass the Activity to the matching
 * ULUManager method, while the permission-result and activity-result hooks forward their
 * arguments. onPostCreate also initialises the MITETOR platform with FusionSDK's SDK params, and
 * postAttachBaseContext hands the base context to ULUManager. The remaining post hooks and every
 * pre hook do nothing, apart from the two key hooks returning false.
 */
package com.galsavan.android.universal.connector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.common.connector.IActivityBridgeConnector;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.platform.MITETOR;
import com.galsavan.android.jni.HybridData;
import com.mitetor.ULUManager;

@KeepIt
public class ActivityBridgeConnector implements IActivityBridgeConnector {

  private static final String TAG = ActivityBridgeConnector.class.getSimpleName();

  @KeepIt
  private final HybridData mHybridData;

  @KeepIt
  public ActivityBridgeConnector() {
    // The default constructor has native code create the peer through initHybrid.
    mHybridData = initHybrid();
  }

  @KeepIt
  public ActivityBridgeConnector(final HybridData hybridData) {
    // This constructor adopts a HybridData the caller already holds instead of creating one
    // natively.
    mHybridData = hybridData;
  }

  @KeepIt
  private static native HybridData initHybrid();

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
  }

  @Override
  public void onPostConfigurationChanged(final Context context, final Configuration newConfig) {
  }

  @Override
  public void onPostCreate(final Context context, final Bundle savedInstanceState) {
    // The [P] marker tags these log lines as coming from the post-phase hooks.
    Log.i(TAG, "# >>> [P] onCreate");
    // Each forwarding hook casts context to Activity, so a non-Activity Context throws
    // ClassCastException. ULUOnCreat runs before init, which receives the SDK params held by
    // FusionSDK.
    ULUManager.getInstance().ULUOnCreat((Activity)context);
    MITETOR.getInstance().init((Activity)context, FusionSDK.getInstance().getSDKParams());
  }

  @Override
  public void onPostDestroy(final Context context) {
    Log.i(TAG, "# >>> [P] onDestroy");
    // Destroy forwards only to ULUManager; nothing is passed to MITETOR here.
    ULUManager.getInstance().ULUOnDestory((Activity)context);
  }

  @Override
  public void onPostNewIntent(final Context context, final Intent intent) {
  }

  @Override
  public void onPostPause(final Context context) {
    Log.i(TAG, "# >>> [P] onPause");
    // Pause, resume, start and stop each map one to one onto the ULUManager method of the same
    // phase.
    ULUManager.getInstance().ULUOnPause((Activity)context);
  }

  @Override
  public void onPostResume(final Context context) {
    Log.i(TAG, "# >>> [P] onResume");
    ULUManager.getInstance().ULUOnResume((Activity)context);
  }

  @Override
  public void onPostRestart(final Context context) {
  }

  @Override
  public void onPostRestoreInstanceState(final Context context, final Bundle savedInstanceState) {
  }

  @Override
  public void onPostSaveInstanceState(final Context context, final Bundle outState) {
  }

  @Override
  public void onPostStart(final Context context) {
    Log.i(TAG, "# >>> [P] onStart");
    ULUManager.getInstance().ULUOnStart((Activity)context);
  }

  @Override
  public void onPostStop(final Context context) {
    Log.i(TAG, "# >>> [P] onStop");
    ULUManager.getInstance().ULUOnStop((Activity)context);
  }

  @Override
  public void onPostBackPressed(final Context context) {
  }

  @Override
  public void onPostRequestPermissionsResult(final Context context, final int requestCode, final String[] permissions, final int[] grantResults) {
    Log.i(TAG, "# >>> [P] onRequestPermissionsResult");
    // Permission results and activity results are forwarded without the context, so these two
    // hooks do not cast and accept any Context.
    ULUManager.getInstance().ULUOnRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onPostActivityResult(final Context context, final int requestCode, final int resultCode, final Intent data) {
    Log.i(TAG, "# >>> [P] onActivityResult");
    ULUManager.getInstance().ULUOnActivityResult(requestCode, resultCode, data);
  }

  @Override
  public boolean onPostKeyDown(final Context context, final int keyCode, final KeyEvent event) {
    // Returns false for every key code and event; neither key hook does any key handling.
    return false;
  }

  @Override
  public void onPostWindowFocusChanged(final Context context, final boolean hasFocus) {
  }

  @Override
  public void onPreConfigurationChanged(final Context context, final Configuration newConfig) {
  }

  @Override
  public void onPreCreate(final Context context, final Bundle savedInstanceState) {
  }

  @Override
  public void onPreDestroy(final Context context) {
  }

  @Override
  public void onPreNewIntent(final Context context, final Intent intent) {
  }

  @Override
  public void onPrePause(final Context context) {
  }

  @Override
  public void onPreResume(final Context context) {
  }

  @Override
  public void onPreRestart(final Context context) {
  }

  @Override
  public void onPreRestoreInstanceState(final Context context, final Bundle savedInstanceState) {
  }

  @Override
  public void onPreSaveInstanceState(final Context context, final Bundle outState) {
  }

  @Override
  public void onPreStart(final Context context) {
  }

  @Override
  public void onPreStop(final Context context) {
  }

  @Override
  public void onPreBackPressed(final Context context) {
  }

  @Override
  public void onPreRequestPermissionsResult(final Context context, final int requestCode, final String[] permissions, final int[] grantResults) {
  }

  @Override
  public void onPreActivityResult(final Context context, final int requestCode, final int resultCode, final Intent data) {
  }

  @Override
  public boolean onPreKeyDown(final Context context, final int keyCode, final KeyEvent event) {
    return false;
  }

  @Override
  public void onPreWindowFocusChanged(final Context context, final boolean hasFocus) {
  }

  @Override
  public void preAttachBaseContext(final Context activityContext, final Context baseContext) {
  }

  @Override
  public void postAttachBaseContext(final Context activityContext, final Context baseContext) {

    // Forwards baseContext, not activityContext, so this hook needs no Activity cast.
    ULUManager.getInstance().ULUAttachBaseContext(baseContext);
  }
}
