/*
 * Holds the server's time as a long beside BaseInfo's status; it stays 0 until setTime is called.
 */
package com.galsavan.android.fusion.network.model;

/**
 * Server time (sdk/time).
 */
public class TimeInfo extends BaseInfo {

    private long time = 0L;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
