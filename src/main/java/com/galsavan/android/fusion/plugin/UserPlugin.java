/*
 * Wraps the configured "user" plugin built through PluginFactory and forwards account calls to it,
 * asking isSupportMethod before each one. init must have built the plugin first; until then every
 * forwarding call takes its logging branch.
 */
package com.galsavan.android.fusion.plugin;

import android.app.Activity;
import android.util.Log;

import com.galsavan.android.fusion.open.iface.IPluginUser;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;

/**
 * Holds the configured user plugin. Calls before init, or for a method the plugin does not
 * support, are only logged.
 */
public class UserPlugin {
    private static final String TAG = UserPlugin.class.getSimpleName();

    private IPluginUser plugin;

    /**
     * Creates the plugin once; its init runs on every call.
     */
    public void init() {
        // A failed build leaves plugin null, so the next init tries again.
        if (plugin == null) {
            Object instance = PluginFactory.getInstance().newPlugin("user");
            if (instance instanceof IPluginUser) {
                plugin = (IPluginUser) instance;
            } else if (instance != null) {
                Log.e(TAG, "##F EE: " + instance.getClass().getName() + " is not a user plugin");
            }
        }

        if (plugin != null) {
            plugin.init();
        }
    }

    public IPluginUser getPlugin() {
        return plugin;
    }

    /**
     * Single gate for login, logout, exit and submitExtraData: false both when no plugin exists
     * and when the plugin declines the method name.
     */
    public boolean isSupported(String methodName) {
        return plugin != null && plugin.isSupportMethod(methodName);
    }

    public void onPreRestart() {
    }

    public void onPostRestart() {
    }

    public void onPreStart(Activity activity) {
    }

    public void onPostStart(Activity activity) {
    }

    public void login() {
        // The name passed must match what the plugin's isSupportMethod recognizes; any other
        // spelling turns the call into a log line only.
        if (isSupported("login")) {
            plugin.login();
        } else {
            Log.w(TAG, "##F WW: login not supported");
        }
    }

    public void logout() {
        if (isSupported("logout")) {
            plugin.logout();
        } else {
            Log.w(TAG, "##F WW: logout not supported");
        }
    }

    public void switchAccount() {
        // IPluginUser has no account switch.
        Log.w(TAG, "##F WW: switchAccount not supported");
    }

    public void exit() {
        if (isSupported("exit")) {
            plugin.exit();
        } else {
            Log.w(TAG, "##F WW: exit not supported");
        }
    }

    /**
     * The parameters object goes to the plugin unchanged; nothing here checks it for null.
     */
    public void submitExtraData(ExtraParameters parameters) {
        if (isSupported("submitExtraData")) {
            plugin.submitExtraData(parameters);
        } else {
            Log.w(TAG, "##F WW: submitExtraData not supported");
        }
    }
}
