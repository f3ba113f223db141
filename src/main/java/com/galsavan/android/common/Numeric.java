/*
 * Parses numeric strings with a caller-supplied fallback and fills byte arrays from one shared
 * SecureRandom.
 */
package com.galsavan.android.common;

import android.text.TextUtils;

import com.galsavan.android.common.annotation.KeepIt;

import java.security.SecureRandom;

public class Numeric {
    private static final String TAG = Numeric.class.getSimpleName();

    /**
     * One instance is reused by every nextBytes call.
     */
    private static SecureRandom mSecureRandom = new SecureRandom();

    @KeepIt
    public static double convertToDouble(String number, double defaultValue) {
        // Null or empty text, and any parse exception, yield defaultValue; for example "12a" with
        // default 0.5 returns 0.5.
        double _number = defaultValue;
        try {
            if (!TextUtils.isEmpty(number)) {
                _number = Double.parseDouble(number);
            }
        } catch (Exception e) {
        }
        return _number;
    }

    @KeepIt
    public static float convertToNumber(String number, float defaultValue) {
        float _number = defaultValue;
        try {
            if (!TextUtils.isEmpty(number)) {
                _number = Float.parseFloat(number);
            }
        } catch (Exception e) {
        }
        return _number;
    }

    @KeepIt
    public static int convertToNumber(String number, int defaultValue) {
        // Out-of-range text throws from parseInt, so "3000000000" returns defaultValue instead of
        // wrapping around.
        int _number = defaultValue;
        try {
            if (!TextUtils.isEmpty(number)) {
                _number = Integer.parseInt(number);
            }
        } catch (Exception e) {
        }
        return _number;
    }

    @KeepIt
    public static long convertToNumber(String number, long defaultValue) {
        long _number = defaultValue;
        try {
            if (!TextUtils.isEmpty(number)) {
                _number = Long.parseLong(number);
            }
        } catch (Exception e) {
        }
        return _number;
    }

    @KeepIt
    public static void nextBytes(byte[] bytes) {
        // Fills the whole array in place; the caller owns the array and decides its length.
        mSecureRandom.nextBytes(bytes);
    }
}
