// Stand-in for the MSA OAID SDK's com.bun.miitmdid.core.MdidSdkHelper: no vendor id service exists
// here, so every device is reported unsupported (1008612) and the listener is not called.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    /** Return code for a device without an id service. */
    public static final int DEVICE_NOT_SUPPORTED = 1008612;

    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        return DEVICE_NOT_SUPPORTED;
    }
}
