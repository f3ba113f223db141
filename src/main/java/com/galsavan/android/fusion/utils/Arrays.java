/*
 * A single static membership test over a String array, comparing with equals and treating two
 * nulls as equal.
 */
package com.galsavan.android.fusion.utils;

import com.galsavan.android.common.annotation.KeepIt;

@KeepIt
public class Arrays {

    /**
     * True when the array holds an element equal to value; a null array holds nothing.
     */
    @KeepIt
    public static boolean contain(String[] array, String value) {
        if (array != null) {
            for (String item : array) {
                // A null entry matches only a null value.
                if (item == null ? value == null : item.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
