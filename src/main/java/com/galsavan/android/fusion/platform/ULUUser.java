/*
 * Connects FusionSDK's user calls to the MITETOR singleton, using a stored Activity for login,
 * submitExtraData, logout and exit. Its init supplies one of the two signals MITETOR waits for, so
 * init results reach FusionSDK only after this plugin's init has run.
 */
package com.galsavan.android.fusion.platform;

import android.app.Activity;
import android.util.Log;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.open.helper.FusionPluginUserHelper;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;
import com.galsavan.android.fusion.utils.Arrays;

/**
 * User plugin that delegates to MITETOR. openUserCenter and openCustomerService are implemented but
 * not listed in supportedMethods.
 */
public class ULUUser extends FusionPluginUserHelper {
    private static final String logTag = "Fusion_" + ULUUser.class.getSimpleName();

    private String[] supportedMethods = {"login", "submitExtraData", "logout", "exit"};

    private Activity activity;

    @KeepIt
    public ULUUser(Activity context) {
        activity = context;
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void init() {
        // The constructor's Activity is replaced by FusionSDK's current context when they differ,
        // so later calls use that one.
        Activity context = FusionSDK.getInstance().getContext();
        if (context != activity) {
            activity = context;
            Log.i(logTag, "# >>> [P] WW: reset Activity");
        }

        // Marks the listener side ready; if the platform init callback has already arrived,
        // MITETOR posts the init result now.
        MITETOR.getInstance().onListenerReady();
    }

    @Override
    public void login() {
        MITETOR.getInstance().login(activity);
    }

    @Override
    public void submitExtraData(ExtraParameters extraData) {
        MITETOR.getInstance().submitExtraData(activity, extraData);
    }

    @Override
    public void logout() {
        MITETOR.getInstance().logout(activity);
    }

    @Override
    public void exit() {
        MITETOR.getInstance().exit(activity);
    }

    @Override
    public void openUserCenter(Activity context) {
        // Passes the given Activity on, though MITETOR does not use it here.
        MITETOR.getInstance().openUserCenter(context);
    }

    @Override
    public void openCustomerService(Activity context) {
        MITETOR.getInstance().openCustomerService(context);
    }
}
