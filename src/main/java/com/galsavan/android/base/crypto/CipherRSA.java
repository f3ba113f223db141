/*
 * Declares only a logging tag built from the class's simple name, with no methods.
 */
package com.galsavan.android.base.crypto;

public class CipherRSA {

    private static final String TAG = CipherRSA.class.getSimpleName();

}
