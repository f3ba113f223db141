/*
 * Fixed version code and name of this SDK build, read through static getters; the class holds
 * nothing else.
 */
package com.galsavan.android.fusion;

/**
 * Version of this Fusion SDK build.
 */
public class VersionInfo {

    private static final int VERSION_CODE = 1018;

    private static final String VERSION_NAME = "1.0.18";

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }
}
