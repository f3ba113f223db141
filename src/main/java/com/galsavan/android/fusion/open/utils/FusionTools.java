/*
 * Static helpers for the game: an empty-text test backed by Android's TextUtils, and a network
 * check through ConnectivityManager.
 */
package com.galsavan.android.fusion.open.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.galsavan.android.common.annotation.KeepIt;

@KeepIt
public class FusionTools {

    @KeepIt
    public static boolean isNullOrEmpty(String text) {
        // True for null and for "" alike, so callers need no separate null check.
        return TextUtils.isEmpty(text);
    }

    /**
     * True when the device has an active, connected network.
     */
    @KeepIt
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }

        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is present but still connecting gives false.
        return info != null && info.isConnected();
    }
}
