/*
 * Forwards Activity lifecycle and input callbacks, each split into a pre and a post hook, from
 * package code to one NativeActivityDelegate held by a lazily created singleton. A hook forwards
 * only when a bridge has been set through setActivityDelegateBridge and the matching bit in the
 * FEATURE mask is on; otherwise it does nothing. Alongside forwarding, onPreCreate records the
 * activity in a static weak list and onPostDestroy removes it, and isInjected answers from that
 * list plus the mask. The bridge must be set before an activity's creation hooks run for that
 * activity to be tracked.
 */
package com.galsavan.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.fusion.delegate.NativeActivityDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChannelActivityHelper {
    /**
     * Each constant is a single distinct bit, and each PRE and POST pair belongs to one callback,
     * so flags can be combined in FEATURE with OR and tested with AND. The pairs run from bit 0
     * through bit 33, which is why they are long: REQUEST_PERMISSIONS_RESULT_PRE, 0x100000000L, is
     * bit 32 and does not fit in an int.
     */
    public static final long ATTACH_BASE_CONTEXT_PRE = 0x1L;
    public static final long ATTACH_BASE_CONTEXT_POST = 0x2L;
    public static final long CREATE_PRE = 0x4L;
    public static final long CREATE_POST = 0x8L;
    public static final long DESTROY_PRE = 0x10L;
    public static final long DESTROY_POST = 0x20L;
    public static final long START_PRE = 0x40L;
    public static final long START_POST = 0x80L;
    public static final long STOP_PRE = 0x100L;
    public static final long STOP_POST = 0x200L;
    public static final long PAUSE_PRE = 0x400L;
    public static final long PAUSE_POST = 0x800L;
    public static final long RESUME_PRE = 0x1000L;
    public static final long RESUME_POST = 0x2000L;
    public static final long RESTART_PRE = 0x4000L;
    public static final long RESTART_POST = 0x8000L;
    public static final long NEW_INTENT_PRE = 0x10000L;
    public static final long NEW_INTENT_POST = 0x20000L;
    public static final long KEY_DOWN_PRE = 0x40000L;
    public static final long KEY_DOWN_POST = 0x80000L;
    public static final long BACK_PRESSED_PRE = 0x100000L;
    public static final long BACK_PRESSED_POST = 0x200000L;
    public static final long WINDOW_FOCUS_CHANGED_PRE = 0x400000L;
    public static final long WINDOW_FOCUS_CHANGED_POST = 0x800000L;
    public static final long ACTIVITY_RESULT_PRE = 0x1000000L;
    public static final long ACTIVITY_RESULT_POST = 0x2000000L;
    public static final long SAVE_INSTANCE_STATE_PRE = 0x4000000L;
    public static final long SAVE_INSTANCE_STATE_POST = 0x8000000L;
    public static final long RESTORE_INSTANCE_STATE_PRE = 0x10000000L;
    public static final long RESTORE_INSTANCE_STATE_POST = 0x20000000L;
    public static final long CONFIGURATION_CHANGED_PRE = 0x40000000L;
    public static final long CONFIGURATION_CHANGED_POST = 0x80000000L;
    public static final long REQUEST_PERMISSIONS_RESULT_PRE = 0x100000000L;
    public static final long REQUEST_PERMISSIONS_RESULT_POST = 0x200000000L;


    /**
     * Static list of activities seen by onPreCreate, held weakly so the list does not keep them
     * alive. An entry whose activity has been collected returns null from get() and is not pruned
     * here; only onPostDestroy removes entries.
     */
    private static final ArrayList<WeakReference<Activity>> mActivities =
            new ArrayList<>();

    /**
     * Holder class that the JVM initialises on the first get(), so the single instance is created
     * lazily and once without explicit locking.
     */
    private static class InstanceHolder {
        private static final ChannelActivityHelper instance_ =
                new ChannelActivityHelper();
    }

    /**
     * Receiver for every forwarded callback; while it is null each hook does nothing and the two
     * key hooks return false.
     */
    private NativeActivityDelegate mBridge;

    /**
     * Bitmask of enabled hooks. Long.MAX_VALUE sets bits 0 to 62, so by default every flag above
     * is on; clearing one bit, e.g. FEATURE &= ~KEY_DOWN_PRE, stops just that forward.
     */
    @KeepIt
    public long FEATURE = Long.MAX_VALUE;

    @KeepIt
    private ChannelActivityHelper() {
    }

    /**
     * Linear scan that compares by identity (==), not equals(). A cleared reference yields null,
     * so a null val would match any collected entry.
     */
    private static <T> boolean existFromWeakList(final ArrayList<WeakReference<T>> list, T val) {
        final int count = list.size();
        for (int i = 0; i < count; i++) {
            T obj = list.get(i).get();
            if (obj == val) {
                return true;
            }
        }
        return false;
    }

    @KeepIt
    public static ChannelActivityHelper get() {
        return InstanceHolder.instance_;
    }

    /**
     * Removes only the first entry holding val and returns at once, so the index shift caused by
     * remove() never affects the loop; a second registration of the same activity stays in the
     * list.
     */
    private static <T> boolean removeFromWeakList(final ArrayList<WeakReference<T>> list, T val) {
        final int count = list.size();
        for (int i = 0; i < count; i++) {
            T obj = list.get(i).get();
            if (obj == val) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the feature bit is enabled and the activity was registered by onPreCreate.
     * For example, if CREATE_PRE was off when the activity was created it was never added, so this
     * returns false for every feature.
     */
    public boolean isInjected(final Activity activity, final long feature) {
        return (((FEATURE & feature) != 0) && existFromWeakList(mActivities, activity));
    }

    void onPostActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mBridge != null && ((FEATURE & ACTIVITY_RESULT_POST) != 0)) {
            mBridge.onPostActivityResult(activity, requestCode, resultCode, data);
        }
    }

    void onPostBackPressed(Activity activity) {
        if (mBridge != null && ((FEATURE & BACK_PRESSED_POST) != 0)) {
            mBridge.onPostBackPressed(activity);
        }
    }

    void onPostConfigurationChanged(Activity activity, Configuration newConfig) {
        if (mBridge != null && ((FEATURE & CONFIGURATION_CHANGED_POST) != 0)) {
            mBridge.onPostConfigurationChanged(activity, newConfig);
        }
    }

    void onPostCreate(Activity activity, Bundle savedInstanceState) {
        if (mBridge != null && ((FEATURE & CREATE_POST) != 0)) {
            mBridge.onPostCreate(activity, savedInstanceState);
        }
    }

    /**
     * Unregisters the activity before forwarding, but only when a bridge is set and DESTROY_POST
     * is on; otherwise the entry stays in mActivities until its reference is cleared.
     */
    void onPostDestroy(Activity activity) {
        if (mBridge != null && ((FEATURE & DESTROY_POST) != 0)) {
            removeFromWeakList(mActivities, activity);
            mBridge.onPostDestroy(activity);
        }
    }

    /**
     * Returns the bridge's answer when a bridge is set and KEY_DOWN_POST is on, and false
     * otherwise.
     */
    boolean onPostKeyDown(Activity activity, int keycode, KeyEvent event) {
        return mBridge != null && ((FEATURE & KEY_DOWN_POST) != 0) ?
                mBridge.onPostKeyDown(activity, keycode, event) : false;
    }

    void onPostNewIntent(Activity activity, Intent intent) {
        if (mBridge != null && ((FEATURE & NEW_INTENT_POST) != 0)) {
            mBridge.onPostNewIntent(activity, intent);
        }
    }

    void onPostPause(Activity activity) {
        if (mBridge != null && ((FEATURE & PAUSE_POST) != 0)) {
            mBridge.onPostPause(activity);
        }
    }

    void onPostRequestPermissionsResult(Activity activity, int requestCode,
                                        String[] permissions, int[] grantResults) {
        if (mBridge != null && ((FEATURE & REQUEST_PERMISSIONS_RESULT_POST) != 0)) {
            mBridge.onPostRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    void onPostRestart(Activity activity) {
        if (mBridge != null && ((FEATURE & RESTART_POST) != 0)) {
            mBridge.onPostRestart(activity);
        }
    }

    void onPostRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        if (mBridge != null && ((FEATURE & RESTORE_INSTANCE_STATE_POST) != 0)) {
            mBridge.onPostRestoreInstanceState(activity, savedInstanceState);
        }
    }

    void onPostResume(Activity activity) {
        if (mBridge != null && ((FEATURE & RESUME_POST) != 0)) {
            mBridge.onPostResume(activity);
        }
    }

    void onPostSaveInstanceState(Activity activity, Bundle outState) {
        if (mBridge != null && ((FEATURE & SAVE_INSTANCE_STATE_POST) != 0)) {
            mBridge.onPostSaveInstanceState(activity, outState);
        }
    }

    void onPostStart(Activity activity) {
        if (mBridge != null && ((FEATURE & START_POST) != 0)) {
            mBridge.onPostStart(activity);
        }
    }

    void onPostStop(Activity activity) {
        if (mBridge != null && ((FEATURE & STOP_POST) != 0)) {
            mBridge.onPostStop(activity);
        }
    }

    void onPostWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (mBridge != null && ((FEATURE & WINDOW_FOCUS_CHANGED_POST) != 0)) {
            mBridge.onPostWindowFocusChanged(activity, hasFocus);
        }
    }

    void onPreActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mBridge != null && ((FEATURE & ACTIVITY_RESULT_PRE) != 0)) {
            mBridge.onPreActivityResult(activity, requestCode, resultCode, data);
        }
    }

    void onPreBackPressed(Activity activity) {
        if (mBridge != null && ((FEATURE & BACK_PRESSED_PRE) != 0)) {
            mBridge.onPreBackPressed(activity);
        }
    }

    void onPreConfigurationChanged(Activity activity, Configuration newConfig) {
        if (mBridge != null && ((FEATURE & CONFIGURATION_CHANGED_PRE) != 0)) {
            mBridge.onPreConfigurationChanged(activity, newConfig);
        }
    }

    /**
     * Registration happens only here, and only when a bridge is set and CREATE_PRE is on; it
     * precedes the forward so isInjected already sees the activity during the bridge callback.
     * Calling this twice for one activity adds two entries.
     */
    void onPreCreate(Activity activity, Bundle savedInstanceState) {
        if (mBridge != null && ((FEATURE & CREATE_PRE) != 0)) {
            mActivities.add(new WeakReference<>(activity));
            mBridge.onPreCreate(activity, savedInstanceState);
        }
    }

    void onPreDestroy(Activity activity) {
        if (mBridge != null && ((FEATURE & DESTROY_PRE) != 0)) {
            mBridge.onPreDestroy(activity);
        }
    }

    /**
     * Like onPostKeyDown, yields false unless a bridge is set and KEY_DOWN_PRE is enabled.
     */
    boolean onPreKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return mBridge != null && ((FEATURE & KEY_DOWN_PRE) != 0) ?
                mBridge.onPreKeyDown(activity, keyCode, event) : false;
    }

    void onPreNewIntent(Activity activity, Intent intent) {
        if (mBridge != null && ((FEATURE & NEW_INTENT_PRE) != 0)) {
            mBridge.onPreNewIntent(activity, intent);
        }
    }

    void onPrePause(Activity activity) {
        if (mBridge != null && ((FEATURE & PAUSE_PRE) != 0)) {
            mBridge.onPrePause(activity);
        }
    }

    void onPreRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                       int[] grantResults) {
        if (mBridge != null && ((FEATURE & REQUEST_PERMISSIONS_RESULT_PRE) != 0)) {
            mBridge.onPreRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    void onPreRestart(Activity activity) {
        if (mBridge != null && ((FEATURE & RESTART_PRE) != 0)) {
            mBridge.onPreRestart(activity);
        }
    }

    void onPreRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        if (mBridge != null && (FEATURE & RESTORE_INSTANCE_STATE_PRE) != 0) {
            mBridge.onPreRestoreInstanceState(activity, savedInstanceState);
        }
    }

    void onPreResume(Activity activity) {
        if (mBridge != null && ((FEATURE & RESUME_PRE) != 0)) {
            mBridge.onPreResume(activity);
        }
    }

    public void onPreSaveInstanceState(Activity activity, Bundle outState) {
        if (mBridge != null && (FEATURE & SAVE_INSTANCE_STATE_PRE) != 0) {
            mBridge.onPreSaveInstanceState(activity, outState);
        }
    }

    void onPreStart(Activity activity) {
        if (mBridge != null && ((FEATURE & START_PRE) != 0)) {
            mBridge.onPreStart(activity);
        }
    }

    void onPreStop(Activity activity) {
        if (mBridge != null && ((FEATURE & STOP_PRE) != 0)) {
            mBridge.onPreStop(activity);
        }
    }

    void onPreWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (mBridge != null && ((FEATURE & WINDOW_FOCUS_CHANGED_PRE) != 0)) {
            mBridge.onPreWindowFocusChanged(activity, hasFocus);
        }
    }

    void postAttachBaseContext(Activity activity, Context newBase) {
        if (mBridge != null && ((FEATURE & ATTACH_BASE_CONTEXT_POST) != 0)) {
            mBridge.postAttachBaseContext(activity, newBase);
        }
    }

    void preAttachBaseContext(Activity activity, Context newBase) {
        if (mBridge != null && ((FEATURE & ATTACH_BASE_CONTEXT_PRE) != 0)) {
            mBridge.preAttachBaseContext(activity, newBase);
        }
    }

    /**
     * Installs or replaces the receiver; passing null turns every hook into a no-op, while
     * activities registered earlier stay in mActivities.
     */
    public void setActivityDelegateBridge(NativeActivityDelegate bridge) {
        mBridge = bridge;
    }
}
