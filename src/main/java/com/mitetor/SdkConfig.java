/*
 * Fixed build constants for the library: package name, debug build type, version name "2.2.1" and
 * a debug flag that is true.
 */
package com.mitetor;

public final class SdkConfig {
    public static final String packageName = "com.mitetor";
    public static final String buildType = "debug";
    public static final String flavor = "";
    public static final int versionCode = -1;
    public static final String versionName = "2.2.1";

    public static final boolean debugEnabled = Boolean.parseBoolean( "true" );
}
