/*
 * Static bridge that lets game code read the debug flag from the FusionSDK singleton without
 * holding a reference to it.
 */
package com.galsavan.android.fusion.open.utils;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.fusion.FusionSDK;

@KeepIt
public class FusionAider {

    /**
     * The fusion_debug_mode setting; false until the configuration is loaded.
     */
    @KeepIt
    public static boolean isDebugMode() {
        return FusionSDK.getInstance().isDebugMode();
    }
}
