/*
 * Resolves names to ids at runtime through getIdentifier in the app's own package.
 */
package com.mitetor.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name; BaseManager.init gives it the context.
 */
public class ResourceUtil {

    private static Context context;

    public static void init(Context appContext) {
        // Only the application context is kept, even when an activity is passed in.
        context = appContext.getApplicationContext();
    }

    public static int getStringId(String name) {
        return getId(name, "string");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public static int getStyleId(String name) {
        return getId(name, "style");
    }

    private static int getId(String name, String type) {
        // getIdentifier returns 0 for an unknown name; before init the context is null, and this
        // throws a NullPointerException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
