/*
 * Reports whether a string parses as a JSON object; null, empty text, JSON arrays and malformed
 * text all give false.
 */
package com.galsavan.android.common;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonChecker {
    private static final String TAG = JsonChecker.class.getSimpleName();

    public static boolean isJsonString(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject != null) {
                    return true;
                }
            } catch (JSONException e) {}
        }

        return false;
    }
}
