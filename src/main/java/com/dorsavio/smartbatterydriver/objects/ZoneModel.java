/*
 * Holds a zone's centre and name; the coordinates are 0.0 and the name null until set.
 */
package com.dorsavio.smartbatterydriver.objects;

/**
 * A zone with its centre; the zone spinner shows its name.
 */
public class ZoneModel {

    private double latitude;
    private double longitude;
    private String zoneName;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    /**
     * Adapters show toString, so this returns the name alone, which is null until setZoneName is
     * called.
     */
    @Override
    public String toString() {
        return zoneName;
    }
}
