/*
 * Declares the account calls a platform plugin answers; only the two screen-opening calls take an
 * Activity.
 */
package com.galsavan.android.fusion.open.iface;

import android.app.Activity;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;

/**
 * The account side of a platform plugin.
 */
@KeepIt
public interface IPluginUser {
    boolean isSupportMethod(String methodName);

    void init();

    void login();

    void submitExtraData(ExtraParameters extraData);

    void logout();

    void exit();

    void openUserCenter(Activity context);

    void openCustomerService(Activity context);
}
