/*
 * Gives each platform pay plugin its own PaymentManager and links it to the plugin's
 * getSignContent through a delegate. A subclass calls payPrepar to start order creation and
 * implements the long pay overload, which channelPay forwards to. Because the class is abstract,
 * the subclass must also supply IPluginPay's isSupportMethod and pay(Activity, PaymentParameters).
 */
package com.galsavan.android.fusion.open.helper;

import android.content.Context;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.fusion.open.iface.IPluginPay;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.galsavan.android.fusion.pay.PaymentManager;

/**
 * Base of a platform's pay plugin. payPrepar creates the Fusion order; once it exists,
 * FusionSDK.doChannelPay hands it to the platform through channelPay.
 */
@KeepIt
public abstract class FusionPluginPayHelper implements IPluginPay {

    /**
     * Created with the plugin object and never replaced, so every payPrepar call goes through the
     * same manager.
     */
    private final PaymentManager paymentManager = new PaymentManager();

    public FusionPluginPayHelper() {
        // Set in the constructor so the delegate is in place before any payPrepar call; the
        // anonymous class calls the outer instance's getSignContent, which the subclass provides.
        paymentManager.setDelegate(new PurchaseHelper.IPurchaseHelperDelegate() {
            @Override
            public String getSignContent(PaymentParameters parameters) {
                return FusionPluginPayHelper.this.getSignContent(parameters);
            }
        });
    }

    @KeepIt
    protected abstract String getSignContent(PaymentParameters parameters);

    @KeepIt
    protected abstract void pay(String uid, String ext, String particular, String timestamp, String signature,
                                PaymentParameters parameters);

    @KeepIt
    protected void payPrepar(Context context, String currency, PaymentParameters parameters) {
        paymentManager.payPrepar(context, currency, parameters);
    }

    /**
     * Entry for FusionSDK.doChannelPay once the Fusion order exists.
     */
    @KeepIt
    public void channelPay(String uid, String ext, String particular, String timestamp, String signature,
                           PaymentParameters parameters) {
        // Passes every argument on unchanged to the subclass's pay overload.
        pay(uid, ext, particular, timestamp, signature, parameters);
    }
}
