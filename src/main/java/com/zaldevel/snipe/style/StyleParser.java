/*
 * Converts raw style strings to int, float or boolean, returning the caller's default for null,
 * empty or unparseable input instead of throwing.
 */
package com.zaldevel.snipe.style;

import android.text.TextUtils;

public class StyleParser {
    public static int parseIntOrDefault(String src, int defaultValue) {
        int value = defaultValue;
        
        try {
            if (!TextUtils.isEmpty(src)) {
                value = Integer.parseInt(src);
            }
        } catch (Exception e) {
        }
        
        return value;
    }
    
    public static float parseFloatOrDefault(String src, float defaultValue) {
        float value = defaultValue;
        
        try {
            if (!TextUtils.isEmpty(src)) {
                value = Float.parseFloat(src);
            }
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Anything non-empty except exactly "0" counts as true, so "1", "false" and "00" all return
     * true.
     */
    public static boolean isTrue(String src) {
        return !TextUtils.isEmpty(src) && !"0".equals(src);
    }
}
