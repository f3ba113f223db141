/*
 * Values are plain statics that last as long as the process; only the device id is stored in
 * preferences and so survives a restart.
 */
package com.mitetor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.mitetor.SdkConfig;

import java.util.UUID;

/**
 * Game and session values shared by the SDK: the game id given to init, the logged-in uid and
 * token, the guest's bind-email flag, the device id and the error texts.
 */
public class AppInfoUtils {

    /**
     * volatile so a value set on a background thread is seen by other threads.
     */
    private static volatile String gameId;
    private static volatile String uid;
    private static volatile String token;
    private static volatile boolean bindEmail;

    /**
     * The game id is also the last part of the text LanguageUtils.sign hashes, so it must be set
     * before any request is signed.
     */
    public static void setGameId(String id) {
        gameId = id;
    }

    public static String getGameId() {
        return gameId;
    }

    /**
     * Stores the session of a successful login; null values clear it (logout).
     */
    public static void setSession(String newUid, String newToken) {
        uid = newUid;
        token = newToken;
    }

    public static String getUid() {
        return uid;
    }

    public static String getToken() {
        return token;
    }

    /**
     * Remembered from the last login answer ("needBindEmail"): a guest account that has no email yet.
     */
    public static void setShouldBindEmail(boolean value) {
        bindEmail = value;
    }

    public static boolean shouldBindEmail() {
        return bindEmail;
    }

    /**
     * No fallback payment is configured in this build.
     */
    public static boolean useFallbackPayment() {
        return false;
    }

    /**
     * The host app's versionName, or the SDK's own version when sdkVersion is true.
     */
    public static String getVersionName(Context context, boolean sdkVersion) {
        if (sdkVersion) {
            return SdkConfig.versionName;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package name gives an empty string.
            return "";
        }
    }

    /**
     * A random id made on first use and kept in the app's preferences; it identifies the guest account.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ulu_sdk", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    /**
     * The text for an error code: string "ulu_error_<code>" when it exists, else the generic text
     * holding the code.
     */
    public static String getErrorMessage(int code, Context context) {
        // getIdentifier gives 0 when no such string exists; code 401 looks up "ulu_error_401".
        int id = ResourceUtil.getStringId("ulu_error_" + code);
        if (id != 0) {
            return context.getString(id);
        }
        // The code is passed as the format argument of the generic text.
        return context.getString(ResourceUtil.getStringId("ulu_error_unknown"), code);
    }
}
