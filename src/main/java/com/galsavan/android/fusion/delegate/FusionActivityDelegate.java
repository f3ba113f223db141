/*
 * Routes an activity's lifecycle events and the SDK's account and payment calls to one of two back
 * ends, chosen in initialize. When nativeIsActivated returns true they go to the native* methods
 * inherited from FusionSDKDelegate; otherwise they go to the lazily created UserPlugin and
 * PayPlugin. Lifecycle hooks also feed ActivityTracker unless tracking is disabled, then call
 * every registered IActivityCallback in insertion order. A small state in initState lets a
 * callback registered after an empty create still receive onCreate once, replayed from initPlugin.
 * Until initialize runs, activated is false, so login, pay and the other routed calls go to the
 * plugins.
 */
package com.galsavan.android.fusion.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.galsavan.android.common.LogUtil;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.FusionSDKDelegate;
import com.galsavan.android.fusion.open.helper.FusionPluginPayHelper;
import com.galsavan.android.fusion.open.helper.FusionPluginUserHelper;
import com.galsavan.android.fusion.open.iface.IActivityCallback;
import com.galsavan.android.fusion.open.iface.IPluginPay;
import com.galsavan.android.fusion.open.iface.IPluginUser;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.galsavan.android.fusion.plugin.PayPlugin;
import com.galsavan.android.fusion.plugin.UserPlugin;
import com.sydevo.android.utils.ActivityTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FusionActivityDelegate extends FusionSDKDelegate {
    private static final String TAG = FusionActivityDelegate.class.getSimpleName();

    /**
     * Set on each initialize from nativeIsActivated and read by every routed call; it stays false
     * until then.
     */
    private AtomicBoolean activated;
    /**
     * When true, lifecycle hooks skip ActivityTracker but still dispatch to callbacks, and
     * setTrackingDisabled may toggle it at any time.
     */
    private AtomicBoolean trackingDisabled;
    /**
     * Replay state for onCreate: 0 at start, 1 after a create saw an empty callback list, 3 once a
     * callback is added after that, and -1 after initPlugin replays create. Example: onPreCreate
     * with no callbacks moves 0 to 1, addCallback moves 1 to 3, and initPlugin moves 3 to -1 and
     * calls onPreCreate again. A callback added while the state is still 0 leaves it at 0, and no
     * replay happens.
     */
    private AtomicInteger initState;
    /**
     * Plain ArrayList with no locking, iterated by every dispatch; only addCallback changes it,
     * and no method here removes entries.
     */
    private List<IActivityCallback> callbacks;

    /**
     * Holder idiom: the UserPlugin is built on the first getUserPlugin call, and JVM class
     * initialization runs that only once. Being static, the instance is shared by all
     * FusionActivityDelegate objects.
     */
    private static class UserPluginHolder {
        private static final UserPlugin instance = new UserPlugin();
    }

    /**
     * Same lazy, once-only creation for the shared PayPlugin.
     */
    private static class PayPluginHolder {
        private static final PayPlugin instance = new PayPlugin();
    }

    private static UserPlugin getUserPlugin() {
        return UserPluginHolder.instance;
    }

    private static PayPlugin getPayPlugin() {
        return PayPluginHolder.instance;
    }

    public FusionActivityDelegate() {
        activated = new AtomicBoolean(false);
        trackingDisabled = new AtomicBoolean(false);
        initState = new AtomicInteger(0);
        callbacks = new ArrayList<>(1);
    }

    /**
     * Runs init on both plugins, then hands them to FusionSDK only when both are the helper types;
     * otherwise the SDK helpers keep their old values. Any exception is printed and swallowed, and
     * one thrown before the compare-and-set also skips the create replay.
     */
    private void initPlugin(Activity activity) {
        LogUtil.i("Life cycle tracking: %s:%s", TAG, "initPlugin");
        try {
            getUserPlugin().init();
            getPayPlugin().init();

            IPluginUser userPlugin = getUserPlugin().getPlugin();
            IPluginPay payPlugin = getPayPlugin().getPlugin();

            if (userPlugin instanceof FusionPluginUserHelper && payPlugin instanceof FusionPluginPayHelper) {
                FusionSDK.setPluginHelpers((FusionPluginUserHelper) userPlugin, (FusionPluginPayHelper) payPlugin);
            }

            // Create ran with no callbacks and one was added later: replay create once
            if (initState.compareAndSet(3, -1)) {
                // The replay passes a null Bundle and calls ActivityTracker add and
                // onActivityCreated again unless tracking is disabled. It then sends onCreate to
                // the callbacks now registered, and state -1 blocks a second replay.
                onPreCreate(activity, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreRestart(Activity activity) {
        getUserPlugin().onPreRestart();
    }

    @Override
    public void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void dispatchRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void dispatchNewIntent(Activity activity, Intent intent) {
        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onNewIntent(intent);
            }
        }
    }

    @Override
    public void dispatchConfigurationChanged(Activity activity, Configuration newConfig) {
        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public void onPreCreate(Activity activity, Bundle savedInstanceState) {
        if (!trackingDisabled.get()) {
            ActivityTracker.get().add(activity);
            ActivityTracker.get().onActivityCreated(activity, savedInstanceState);
        }

        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onCreate();
            }
            // Records that create ran with nobody listening; the compare-and-set acts only from 0,
            // so it never resets a state of 3 or -1.
            if (callbacks.size() <= 0) {
                initState.compareAndSet(0, 1);
            }
        }
    }

    @Override
    public void initialize(Context context) {
        // Re-read on every initialize, so later calls follow the latest answer.
        activated.set(nativeIsActivated());
        if (activated.get()) {
            // Clears the SDK plugin helpers before the native path takes over.
            FusionSDK.setPluginHelpers(null, null);
            nativeInitialize(context);
        } else {
            // The context must be an Activity; any other Context throws ClassCastException from
            // this cast, which lies outside initPlugin's catch.
            initPlugin((Activity) context);
        }
    }

    @Override
    public void submitExtraData(Context context, ExtraParameters parameters) {
        if (activated.get()) {
            nativeSubmitExtraData(context, parameters);
        } else {
            getUserPlugin().submitExtraData(parameters);
        }
    }

    @Override
    public void pay(Context context, PaymentParameters parameters) {
        if (activated.get()) {
            nativePay(context, parameters);
        } else {
            // Same Activity precondition as the plugin path of initialize.
            getPayPlugin().pay((Activity) context, parameters);
        }
    }

    @Override
    public void addCallback(IActivityCallback callback) {
        // Moves 1 to 3 even when the callback is null or a duplicate and is not added; from any
        // other state it does nothing.
        initState.compareAndSet(1, 3);
        // Duplicates are found with equals, through contains.
        if (!callbacks.contains(callback) && callback != null) {
            callbacks.add(callback);
        }
    }

    @Override
    public void setTrackingDisabled(boolean disabled) {
        trackingDisabled.set(disabled);
    }

    @Override
    public void onPostRestart(Activity activity) {
        getUserPlugin().onPostRestart();
    }

    @Override
    public void login(Context context) {
        if (activated.get()) {
            nativeLogin(context);
        } else {
            getUserPlugin().login();
        }
    }

    @Override
    public void onPreStart(Activity activity) {
        getUserPlugin().onPreStart(activity);
    }

    @Override
    public void logout(Context context) {
        if (activated.get()) {
            nativeLogout(context);
        } else {
            getUserPlugin().logout();
        }
    }

    @Override
    public void onPostStart(Activity activity) {
        getUserPlugin().onPostStart(activity);
    }

    @Override
    public void switchAccount(Context context) {
        if (activated.get()) {
            nativeSwitch(context);
        } else {
            getUserPlugin().switchAccount();
        }
    }

    @Override
    public void onDestroyed(Activity activity) {
        if (!trackingDisabled.get()) {
            // ActivityTracker is told of the destroy before the activity is removed, the reverse
            // of onPreCreate's add-then-created order.
            ActivityTracker.get().onActivityDestroyed(activity);
            ActivityTracker.get().remove(activity);
        }

        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onDestroy();
            }
        }
    }

    @Override
    public void exit(Context context) {
        if (activated.get()) {
            nativeExit(context);
        } else {
            if (getUserPlugin().isSupported("exit")) {
                getUserPlugin().exit();
            } else {
                // With no exit support in the plugin, the SDK gets an immediate exit result of
                // true.
                FusionSDK.getInstance().onExitResult(true);
            }
        }
    }

    @Override
    public void onStarted(Activity activity) {
        if (!trackingDisabled.get()) {
            ActivityTracker.get().onActivityStarted(activity);
        }

        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onStart();
            }
        }
    }

    @Override
    public void onStopped(Activity activity) {
        if (!trackingDisabled.get()) {
            ActivityTracker.get().onActivityStopped(activity);
        }

        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onStop();
            }
        }
    }

    @Override
    public void onPaused(Activity activity) {
        if (!trackingDisabled.get()) {
            ActivityTracker.get().onActivityPaused(activity);
        }

        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onPause();
            }
        }
    }

    @Override
    public void onResumed(Activity activity) {
        if (!trackingDisabled.get()) {
            ActivityTracker.get().onActivityResumed(activity);
        }

        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onResume();
            }
        }
    }

    @Override
    public void onRestarted(Activity activity) {
        // Unlike the other lifecycle hooks, restart is not reported to ActivityTracker.
        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onRestart();
            }
        }
    }

    @Override
    public void onBackKeyPressed(Activity activity) {
        // Logs before the callbacks run, even when the list is empty.
        Log.i(TAG, "##F II: onBackPressed");
        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onBackPressed();
            }
        }
    }
}
