/*
 * Lists the activity lifecycle and result events a host forwards to one object; the interface has
 * no default bodies, so an implementer must write every method.
 */
package com.galsavan.android.fusion.open.iface;

import android.content.Intent;
import android.content.res.Configuration;

import com.galsavan.android.common.annotation.KeepIt;

/**
 * Activity callbacks a host registers through FusionSDK.setActivityCallback.
 */
@KeepIt
public interface IActivityCallback {
    /**
     * The arguments match those of Android's Activity callbacks of the same name.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onCreate();

    void onDestroy();

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onRestart();

    void onBackPressed();
}
