/*
 * Null-safe readers over org.json answers.
 */
package com.mitetor.utils;

import org.json.JSONObject;

/**
 * Reads answer fields with a default for a missing or null value.
 */
public class JsonUtils {

    public static int getInt(JSONObject json, String key, int def) {
        // isNull is true both for a missing key and for JSON null, so each gives def, as does a
        // null object.
        if (json == null || json.isNull(key)) {
            return def;
        }
        // optInt also turns numeric text such as "12" into 12; other text gives def.
        return json.optInt(key, def);
    }

    /**
     * A number comes back as its text, e.g. 0.99 gives "0.99".
     */
    public static String getString(JSONObject json, String key, String def) {
        if (json == null || json.isNull(key)) {
            return def;
        }
        return json.optString(key, def);
    }
}
