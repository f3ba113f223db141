/*
 * Exposes one static native method mapping a String to another String, implemented in native code.
 */
package com.galsavan.android.common;

import com.galsavan.android.common.annotation.KeepIt;

@KeepIt
public class Cryptography {
    @KeepIt
    public static native String O00oo00O0Oo0(String key);
}
