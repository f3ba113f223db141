/*
 * Creates the "pay" plugin on demand through PluginFactory and routes pay requests to it. When it
 * cannot, it reports a failure through FusionSDK.onPayResult instead.
 */
package com.galsavan.android.fusion.plugin;

import android.app.Activity;
import android.util.Log;

import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.open.iface.IPluginPay;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;

/**
 * Holds the configured pay plugin. Without one, or when it does not support pay, the game gets
 * pay result 11.
 */
public class PayPlugin {
    private static final String TAG = PayPlugin.class.getSimpleName();

    private IPluginPay plugin;

    /**
     * Builds only while plugin is null, so a failed build is retried on the next call; an instance
     * that is not an IPluginPay is logged and dropped.
     */
    public void init() {
        if (plugin == null) {
            Object instance = PluginFactory.getInstance().newPlugin("pay");
            if (instance instanceof IPluginPay) {
                plugin = (IPluginPay) instance;
            } else if (instance != null) {
                Log.e(TAG, "##F EE: " + instance.getClass().getName() + " is not a pay plugin");
            }
        }
    }

    public IPluginPay getPlugin() {
        return plugin;
    }

    public void pay(Activity activity, PaymentParameters parameters) {
        // Both checks run on every call, so pay before a successful init always takes the failure
        // path.
        if (plugin != null && plugin.isSupportMethod("pay")) {
            plugin.pay(activity, parameters);
        } else {
            Log.w(TAG, "##F WW: pay not supported");
            FusionSDK.getInstance().onPayResult(11, "pay not supported");
        }
    }
}
