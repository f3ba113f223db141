/*
 * Declares what a platform pay plugin exposes: a check by method name and a pay call that takes
 * the activity and the payment details.
 */
package com.galsavan.android.fusion.open.iface;

import android.app.Activity;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;

/**
 * The payment side of a platform plugin.
 */
@KeepIt
public interface IPluginPay {
    boolean isSupportMethod(String methodName);

    void pay(Activity context, PaymentParameters paymentParameters);
}
