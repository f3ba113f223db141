/*
 * Abstract delegate through which FusionSDK drives a channel. Subclasses implement the abstract
 * setup, account, payment and lifecycle methods, and this class maps FusionSDK's calls onto them.
 * It also wraps each activity callback between the pre and post hooks inherited from
 * ActivityDelegate. User center and customer service go through FusionSDK's user helper when one
 * exists, while the forum and player pages open CenterActivity at a page under the Fusion URL.
 */
package com.galsavan.android.fusion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.galsavan.android.common.ActivityDelegate;
import com.galsavan.android.common.HashMapParcelable;
import com.galsavan.android.fusion.open.helper.FusionPluginUserHelper;
import com.galsavan.android.fusion.open.iface.IActivityCallback;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.zaldevel.snipe.CenterActivity;

/**
 * The delegate FusionSDK routes the game's calls and the activity callbacks to. Subclasses choose
 * between the native channel ("native*", used when nativeIsActivated is true) and the plugins.
 */
public abstract class FusionSDKDelegate extends ActivityDelegate {
    private static final String TAG = FusionSDKDelegate.class.getSimpleName();

    /* Implemented by the subclass */

    public abstract void initialize(Context context);

    public abstract void submitExtraData(Context context, ExtraParameters parameters);

    public abstract void pay(Context context, PaymentParameters parameters);

    /**
     * Target of setActivityCallback, which only forwards here; whether callbacks accumulate or
     * replace one another is the subclass's choice.
     */
    public abstract void addCallback(IActivityCallback callback);

    /**
     * Receives setActivityTrackingAvailable's value unchanged, so true here means the platform
     * already tracks activities.
     */
    public abstract void setTrackingDisabled(boolean disabled);

    public abstract void login(Context context);

    public abstract void logout(Context context);

    public abstract void switchAccount(Context context);

    public abstract void exit(Context context);

    /**
     * onStarted through onDestroyed, and onBackKeyPressed, are the middle step of the
     * ActivityDelegate overrides below; an implementation that calls the pre or post hooks itself
     * makes them run twice.
     */
    public abstract void onStarted(Activity activity);

    public abstract void onStopped(Activity activity);

    public abstract void onPaused(Activity activity);

    public abstract void onResumed(Activity activity);

    public abstract void onRestarted(Activity activity);

    public abstract void onDestroyed(Activity activity);

    public abstract void onBackKeyPressed(Activity activity);

    /**
     * The dispatch methods are the middle step for results, permissions, new intents and
     * configuration changes; the on names are taken by the ActivityDelegate overrides with the
     * same parameters.
     */
    public abstract void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void dispatchRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void dispatchNewIntent(Activity activity, Intent intent);

    public abstract void dispatchConfigurationChanged(Activity activity, Configuration newConfig);

    /* Native channel. This build has none: it is never activated, so the plugins are used. */

    protected boolean nativeIsActivated() {
        // With false here, the native methods run only if a subclass calls them without checking,
        // and then they just log.
        return false;
    }

    protected void nativeInitialize(Context context) {
        Log.w(TAG, "##F WW: no native channel: initialize");
    }

    protected void nativeSubmitExtraData(Context context, ExtraParameters parameters) {
        Log.w(TAG, "##F WW: no native channel: submitExtraData");
    }

    protected void nativePay(Context context, PaymentParameters parameters) {
        Log.w(TAG, "##F WW: no native channel: pay");
    }

    protected void nativeLogin(Context context) {
        Log.w(TAG, "##F WW: no native channel: login");
    }

    protected void nativeLogout(Context context) {
        Log.w(TAG, "##F WW: no native channel: logout");
    }

    protected void nativeSwitch(Context context) {
        Log.w(TAG, "##F WW: no native channel: switch");
    }

    protected void nativeExit(Context context) {
        Log.w(TAG, "##F WW: no native channel: exit");
    }

    /* Calls from FusionSDK */

    /**
     * Fusion is ready (configured and upgrade-checked): set up the channel or the plugins.
     */
    public void onFusionReady(Activity activity) {
        // The Activity itself serves as initialize's Context.
        initialize(activity);
    }

    public void setActivityCallback(IActivityCallback callback) {
        addCallback(callback);
    }

    /**
     * When the platform tracks activities automatically, the delegate's own tracker calls are
     * turned off.
     */
    public void setActivityTrackingAvailable(boolean available) {
        setTrackingDisabled(available);
    }

    public void switchLogin(Activity activity) {
        // Only renames the call; the switch itself is done by the subclass's switchAccount.
        switchAccount(activity);
    }

    public void openUserCenter(Activity activity) {
        // The helper is looked up on every call, not cached, so a user plugin that becomes
        // available later is still used; without one, the request is only logged.
        FusionPluginUserHelper helper = FusionSDK.getUserHelper();
        if (helper != null) {
            helper.openUserCenter(activity);
        } else {
            Log.w(TAG, "##F WW: openUserCenter: no user plugin");
        }
    }

    public void openCustomerService(Activity activity) {
        FusionPluginUserHelper helper = FusionSDK.getUserHelper();
        if (helper != null) {
            helper.openCustomerService(activity);
        } else {
            Log.w(TAG, "##F WW: openCustomerService: no user plugin");
        }
    }

    public void openForum(Activity activity) {
        // The page path is appended to the Fusion URL with no slash inserted: a URL ending in "/",
        // say B/, gives B/page/forum.html.
        openWebWindow(activity, "page/forum.html", "Forum");
    }

    public void openVPlayer(Activity activity) {
        openWebWindow(activity, "page/vplayer.html", "VPlayer");
    }

    private void openWebWindow(Activity activity, String page, String title) {
        HashMapParcelable params = new HashMapParcelable();
        // Url
        params.append("1", FusionSDK.getInstance().getFusionUrl() + page);
        // Request method
        params.append("3", "GET");
        // Title
        params.append("4", title);
        // User id
        params.append("7", "0");
        // Show title
        params.append("8", "1");
        // The second map is empty, so all parameters travel in the first.
        CenterActivity.startActivity(activity, params, new HashMapParcelable());
    }

    /* Activity callbacks: the pre hook, the event, then the post hook. */

    @Override
    public void onStart(Activity activity) {
        // Every wrapper below keeps a fixed order: pre hook, subclass handler, post hook. An
        // exception from one step skips the steps after it.
        onPreStart(activity);
        onStarted(activity);
        onPostStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        onPreRestart(activity);
        onRestarted(activity);
        onPostRestart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        onPreStop(activity);
        onStopped(activity);
        onPostStop(activity);
    }

    @Override
    public void onResume(Activity activity) {
        onPreResume(activity);
        onResumed(activity);
        onPostResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        onPrePause(activity);
        onPaused(activity);
        onPostPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        onPreDestroy(activity);
        onDestroyed(activity);
        onPostDestroy(activity);
    }

    @Override
    public void onBackPressed(Activity activity) {
        onPreBackPressed(activity);
        onBackKeyPressed(activity);
        onPostBackPressed(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // The new Intent is only passed along; this class does not call setIntent, so getIntent
        // still returns the old one unless a step updates it.
        onPreNewIntent(activity, intent);
        dispatchNewIntent(activity, intent);
        onPostNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Codes pass through unchanged, so dispatchActivityResult must match them itself; a
        // RESULT_OK (-1) answer to request 100 arrives as 100 and -1.
        onPreActivityResult(activity, requestCode, resultCode, data);
        dispatchActivityResult(activity, requestCode, resultCode, data);
        onPostActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        onPreConfigurationChanged(activity, newConfig);
        dispatchConfigurationChanged(activity, newConfig);
        onPostConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // permissions and grantResults are the platform's parallel arrays, passed on as they
        // arrive.
        onPreRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        dispatchRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        onPostRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
