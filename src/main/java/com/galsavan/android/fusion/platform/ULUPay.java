/*
 * Starts a FusionSDK payment through the helper's payPrepar with the currency string RMB and an
 * empty sign content; the protected pay overload forwards its values unchanged to MITETOR.pay.
 */
package com.galsavan.android.fusion.platform;

import android.app.Activity;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.fusion.open.helper.FusionPluginPayHelper;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.galsavan.android.fusion.utils.Arrays;

/**
 * Payment plugin that supports only "pay" and hands the order to MITETOR.pay.
 */
public class ULUPay extends FusionPluginPayHelper {

    private static final String logTag = "Fusion_" + ULUPay.class.getSimpleName();

    /**
     * Method names that isSupportMethod checks through Arrays.contain.
     */
    private String[] supportedMethods = {"pay"};

    private Activity activity;

    @KeepIt
    public ULUPay(Activity context) {
        activity = context;
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void pay(Activity context, PaymentParameters paymentParameters) {
        payPrepar(context, "RMB", paymentParameters);
    }

    @Override
    protected String getSignContent(PaymentParameters parameters) {
        return "";
    }

    @Override
    protected void pay(String uid, String ext, String particular, String timestamp, String signature, PaymentParameters parameters) {
        // Uses the Activity given to the constructor, not the one passed to the public pay.
        MITETOR.getInstance().pay(activity, uid, ext, particular, timestamp, signature, parameters);
    }
}
