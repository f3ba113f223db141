/*
 * A platform's user plugin extends this and overrides only the IPluginUser calls it handles; the
 * class itself keeps no state.
 */
package com.galsavan.android.fusion.open.helper;

import android.app.Activity;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.fusion.open.iface.IPluginUser;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;

/**
 * Base of a platform's user plugin. Every method does nothing until the platform overrides it, and
 * isSupportMethod answers false.
 */
@KeepIt
public abstract class FusionPluginUserHelper implements IPluginUser {

    /**
     * Answers false for every name, even for methods a subclass has overridden, unless the
     * subclass overrides this as well.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public void init() {
    }

    @Override
    public void login() {
    }

    @Override
    public void submitExtraData(ExtraParameters extraData) {
    }

    @Override
    public void logout() {
    }

    @Override
    public void exit() {
    }

    @Override
    public void openUserCenter(Activity context) {
    }

    @Override
    public void openCustomerService(Activity context) {
    }
}
