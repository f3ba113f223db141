/*
 * Lazily created singleton that loads fusion_config.json into two string maps, plugin class names
 * by type and SDK parameters, and then serves them. getFusionSDKParameters hands out copies of the
 * parameters, and newPlugin builds plugins by reflection. loadPluginConfig must run before
 * newPlugin, because newPlugin never loads by itself and otherwise finds no class names. The
 * loading, parameter and plugin methods are synchronized on the instance, so a reload cannot
 * interleave with them.
 */
package com.galsavan.android.fusion.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galsavan.android.common.AssetHelper;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.open.parameters.FusionParameters;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the SDK configuration from the asset fusion_config.json:
 * {"plugins":{"user":"<class>","pay":"<class>"},"parameters":{"fusion_url":"...",...}}.
 * A plugin class name starting with "." is relative to com.galsavan.android.fusion.
 */
public class PluginFactory {
    private static final String TAG = PluginFactory.class.getSimpleName();

    private static final String CONFIG_FILE = "fusion_config.json";

    private final Map<String, String> pluginClasses = new HashMap<String, String>();

    private final Map<String, String> parameters = new HashMap<String, String>();

    /**
     * Set before the asset is read, so a missing or broken file still counts as loaded and
     * getFusionSDKParameters does not retry it.
     */
    private boolean loaded = false;

    /**
     * INSTANCE is created when getInstance first touches this holder, and class initialization
     * makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static final PluginFactory INSTANCE = new PluginFactory();
    }

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void loadPluginConfig(Context context) {
        // Clearing first makes a reload replace the old settings instead of merging with them; if
        // the file is missing or cannot be parsed, both maps stay empty.
        pluginClasses.clear();
        parameters.clear();
        loaded = true;

        String content = AssetHelper.readAssetsFileContent(context, CONFIG_FILE);
        if (TextUtils.isEmpty(content)) {
            Log.e(TAG, "##F EE: configuration file " + CONFIG_FILE + " not found");
            return;
        }

        try {
            JSONObject config = new JSONObject(content);
            readStrings(config.optJSONObject("plugins"), pluginClasses);
            readStrings(config.optJSONObject("parameters"), parameters);
        } catch (Exception e) {
            Log.e(TAG, "##F EE: configuration file " + CONFIG_FILE + " is not valid JSON", e);
        }
    }

    /**
     * Never null; empty when the configuration has no parameters.
     */
    public synchronized FusionParameters getFusionSDKParameters(Context context) {
        if (!loaded) {
            loadPluginConfig(context);
        }
        // Returns a fresh copy on each call, so callers cannot change the stored parameters.
        return new FusionParameters(parameters);
    }

    /**
     * The application's meta-data; never null.
     */
    public Bundle getMetaData(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (Exception e) {
            Log.e(TAG, "##F EE: meta-data not readable", e);
        }
        // Falls back to an empty Bundle both when the lookup throws and when the app declares no
        // meta-data.
        return metaData != null ? metaData : new Bundle();
    }

    /**
     * Builds the plugin of the given type through its (Activity) constructor, with FusionSDK's
     * activity; null when none is configured or it cannot be built.
     */
    synchronized Object newPlugin(String type) {
        String className = pluginClasses.get(type);
        if (TextUtils.isEmpty(className)) {
            Log.e(TAG, "##F EE: no " + type + " plugin configured");
            return null;
        }

        // Example: ".plugin.MyPay" becomes "com.galsavan.android.fusion.plugin.MyPay"; a name
        // without the leading dot is used as a full class name.
        if (className.startsWith(".")) {
            className = "com.galsavan.android.fusion" + className;
        }

        try {
            Class<?> clazz = Class.forName(className);
            // Needs a public constructor that takes exactly one Activity. A missing class, a
            // missing constructor or an exception inside the constructor lands in the catch and
            // yields null.
            return clazz.getConstructor(Activity.class).newInstance(FusionSDK.getInstance().getContext());
        } catch (Exception e) {
            Log.e(TAG, "##F EE: " + type + " plugin " + className + " not created", e);
        }
        return null;
    }

    private static void readStrings(JSONObject object, Map<String, String> target) {
        if (object == null) {
            return;
        }

        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString stores values that are not strings as their text, so 1 becomes "1" and
            // true becomes "true", which FusionParameters.getBoolean then reads as true.
            target.put(key, object.optString(key));
        }
    }
}
