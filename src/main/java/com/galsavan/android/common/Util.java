/*
 * Precondition checks that fail fast with IllegalStateException when a reference is null, or when
 * it is not.
 */
package com.galsavan.android.common;

public class Util {

    public static void throwIfNull(Object object) {
        if (object == null) {
            throw new IllegalStateException("object must not be null");
        }
    }

    public static void throwIfNotNull(Object object) {
        if (object != null) {
            throw new IllegalStateException("object must be null");
        }
    }
}
