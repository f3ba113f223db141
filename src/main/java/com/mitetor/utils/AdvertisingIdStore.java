/*
 * The id is held in a volatile static, so a value set on a background thread is visible to other
 * threads.
 */
package com.mitetor.utils;

/**
 * Keeps the advertising id once the Play services lookup has answered.
 */
public class AdvertisingIdStore {

    private static volatile String advertisingId;

    public static void setAdvertisingId(String id) {
        advertisingId = id;
    }
}
