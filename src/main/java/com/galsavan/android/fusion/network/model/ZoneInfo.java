/*
 * Holds the zone id and description from the configure answer, both strings defaulting to empty,
 * beside BaseInfo's status.
 */
package com.galsavan.android.fusion.network.model;

/**
 * Zone answered by sdk/configure.
 */
public class ZoneInfo extends BaseInfo {

    /**
     * A string here, so a caller that needs a number must convert it.
     */
    private String zoneId = "";

    private String zoneDesc = "";

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneDesc() {
        return zoneDesc;
    }

    public void setZoneDesc(String zoneDesc) {
        this.zoneDesc = zoneDesc;
    }
}
