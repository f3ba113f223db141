/*
 * Keeps the 8-byte DES key and IV as public constants so the device-id store and the server-time
 * reply use the same pair.
 */
package com.galsavan.android.fusion.network.crypto;

/**
 * DES key and IV (8 bytes each) shared by the device-id store and the server-time reply.
 */
public class CipherKeys {

    public static final byte[] KEY = new byte[]{0x5A, 0x65, 0x3A, 0x13, (byte) 0xE8, 0x19, (byte) 0xAB, 0x77};

    public static final byte[] IV = new byte[]{0x19, (byte) 0xE3, 0x56, 0x0A, 0x7F, (byte) 0xC8, 0x31, 0x64};

    /**
     * Private, so the class only serves its constants and is never instantiated.
     */
    private CipherKeys() {
    }
}
